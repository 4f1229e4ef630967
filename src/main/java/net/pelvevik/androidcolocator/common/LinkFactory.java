/*
 * Turns raw link strings into Link objects, each holding a link type, a normalized URL, a label
 * read from ConfigManager by numeric id, an icon name and an Intent from LinkResolver. The three
 * build methods run the same loop: split an optional "title|url" entry, classify the URL, choose
 * icon and label by type, skip entries left without a label, then normalize the URL and build the
 * Intent. They differ in which types they accept: Deezer only, social and web sites, or streaming
 * services. audioTypeOf separately maps a URL to an AudioType through
 * LinkResolver.detectStreamingService.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.PartnerType;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicHelper;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzHelper;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudHelper;

import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.model.Link;
import net.pelvevik.androidcolocator.spotify.SpotifyHelper;

/**
 * Holds only static methods; each call makes its own ConfigManager lookup and LinkResolver, so no
 * state carries over between calls.
 */
public class LinkFactory {

    /**
     * Only Deezer URLs can yield links here; every other type leaves the label null and is
     * skipped. The output keeps input order, and a null list fails on iteration.
     */
    public static List<Link> buildStreamingLinks(Context context, List<String> linkUrls) {
        List<Link> links = new ArrayList<>();
        final ConfigManager configManager = ConfigManager.getInstance(context);
        final LinkResolver linkResolver = new LinkResolver();
        // A null entry passes the split check untouched and reaches classifyLink as null.
        for (String itemLinkUrl : linkUrls) {
            String label = null;
            String customName = null;
            // An entry written as "title|url" carries its own label
            if (itemLinkUrl != null && itemLinkUrl.contains("|")) {
                final String[] chunks = itemLinkUrl.split("\\|");
                if (chunks.length >= 2) {
                    customName = chunks[0];
                    itemLinkUrl = chunks[1];
                }
            }
            String iconName = null;
            boolean topTracks = false;
            final LinkResolver.LinkType linkType = linkResolver.classifyLink(itemLinkUrl);
            // A Deezer URL takes the first matching shape in this chain; live and artist-live
            // share label 51507, and a Deezer URL matching none of them keeps a null label and is
            // skipped.
            if (linkType == LinkResolver.LinkType.DEEZER && !TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
                iconName = "design_icon_deezer";
                if (DeezerUtils.isPlaylistUrl(itemLinkUrl)) {
                    label = configManager.getString(51508);
                } else if (DeezerUtils.isAlbumUrl(itemLinkUrl)) {
                    label = configManager.getString(51509);
                } else if (DeezerUtils.isArtistTopTracksUrl(itemLinkUrl)) {
                    label = configManager.getString(51506);
                    // Only the artist top-tracks shape sets this flag; it is later written into
                    // the Intent as an extra.
                    topTracks = true;
                } else if (DeezerUtils.isLive(itemLinkUrl)) {
                    label = configManager.getString(51507);
                } else if (DeezerUtils.isArtistLive(itemLinkUrl)) {
                    label = configManager.getString(51507);
                }
            }
            // A custom name only renames a link whose type already produced a label; it never
            // rescues an unrecognised URL, which is skipped here.
            if (label != null && customName != null) {
                label = customName;
            } else if (label == null) {
                continue;
            }
            // This still drops entries whose URL or label is empty, such as one built from an
            // empty custom name.
            if (!TextUtils.isEmpty(itemLinkUrl) && iconName != null && !TextUtils.isEmpty(label)) {
                // The Link stores the normalized URL, while createIntent receives the split but
                // unnormalized string.
                final String url = LinkResolver.normalizeLink(linkType, itemLinkUrl);
                final Intent intent = LinkResolver.createIntent(context, linkType, itemLinkUrl);
                // If createIntent returns null, the Link carries no Intent and no top-tracks extra
                // is written.
                if (intent != null) {
                    intent.putExtra("com.allevan.android.goevent.args.TOP_TRACKS", topTracks);
                }
                // Links are appended in input order, and skipped entries leave no gap.
                links.add(new Link(linkType, url, label, iconName, intent));
            }
        }
        return links;
    }

    /**
     * Covers social, video, mail, phone and general website types; streaming types such as Deezer
     * or Spotify hit no case, keep a null label and are skipped. The split, skip and build steps
     * match buildStreamingLinks, but no top-tracks extra is added.
     */
    public static List<Link> buildWebsiteLinks(Context context, List<String> linkUrls) {
        List<Link> links = new ArrayList<>();
        final ConfigManager configManager = ConfigManager.getInstance(context);
        final LinkResolver linkResolver = new LinkResolver();
        for (String itemLinkUrl : linkUrls) {
            String label = null;
            String customName = null;
            if (itemLinkUrl != null && itemLinkUrl.contains("|")) {
                final String[] chunks = itemLinkUrl.split("\\|");
                if (chunks.length >= 2) {
                    customName = chunks[0];
                    itemLinkUrl = chunks[1];
                }
            }
            String iconName = null;
            final LinkResolver.LinkType linkType = linkResolver.classifyLink(itemLinkUrl);
            // With no default branch, any type not listed here leaves both icon and label null.
            switch (linkType) {
                case TWITTER:
                    iconName = "design_icon_twitter";
                    label = configManager.getString(51527);
                    break;
                case FACEBOOK:
                    iconName = "design_icon_facebook";
                    label = configManager.getString(51526);
                    break;
                case INSTAGRAM:
                    iconName = "design_icon_instagram";
                    label = configManager.getString(134);
                    break;
                case WEBSITE:
                    iconName = "design_icon_website";
                    label = configManager.getString(51523);
                    break;
                case OTHER_WEBSITE:
                    iconName = "design_icon_website";
                    label = configManager.getString(51524);
                    break;
                case MY_SPACE:
                    iconName = "design_icon_myspace";
                    label = configManager.getString(51528);
                    break;
                case YOUTUBE:
                    iconName = "design_icon_youtube";
                    label = configManager.getString(51561);
                    break;
                case VIMEO:
                    iconName = "design_icon_vimeo";
                    label = configManager.getString(51563);
                    break;
                case DAILYMOTION:
                    iconName = "design_icon_dailymotion";
                    label = configManager.getString(51562);
                    break;
                case ARTE_LIVE_WEB:
                    iconName = "design_icon_alw";
                    label = configManager.getString(51515);
                    break;
                // Mail and phone links show the link text itself as their label, unless a custom
                // name replaces it.
                case MAIL:
                    iconName = "design_icon_mail";
                    label = itemLinkUrl;
                    break;
                case TEL:
                    iconName = "design_icon_tel";
                    label = itemLinkUrl;
                    break;
                case SNAPCHAT:
                    iconName = "design_icon_snapchat";
                    label = configManager.getString(51576);
                    break;
                case LINKEDIN:
                    iconName = "design_icon_linkedin";
                    label = configManager.getString(51575);
                    break;
                case WAZE:
                    iconName = "design_icon_waze";
                    label = configManager.getString(51574);
                    break;
                case MIXCLOUD:
                    iconName = "design_icon_mixcloud";
                    label = configManager.getString(51552);
                    break;
                case BANDCAMP:
                    iconName = "design_icon_bandcamp";
                    label = configManager.getString(51547);
                    break;
                case WIKIPEDIA:
                    iconName = "design_icon_wikipedia";
                    label = configManager.getString(51560);
                    break;
                case LASTFM:
                    iconName = "design_icon_lastfm";
                    label = configManager.getString(51551);
                    break;
                case BEATPORT:
                    iconName = "design_icon_beatport";
                    label = configManager.getString(51549);
                    break;
                case RESIDENTADVISOR:
                    iconName = "design_icon_residentadvisor";
                    label = configManager.getString(51558);
                    break;
                case VEVO:
                    iconName = "design_icon_vevo";
                    label = configManager.getString(51559);
                    break;
                case MUSICBRAINZ:
                    iconName = "design_icon_musicbrainz";
                    label = configManager.getString(51553);
                    break;
                case REDBULLMUSICACADEMY:
                    iconName = "design_icon_redbullmusicacademy";
                    label = configManager.getString(51557);
                    break;
                case PANDORA:
                    iconName = "design_icon_pandora";
                    label = configManager.getString(51556);
                    break;
                case OPENAURA:
                    iconName = "design_icon_openaura";
                    label = configManager.getString(51555);
                    break;
                case NAPSTER:
                    iconName = "design_icon_napster";
                    label = configManager.getString(51554);
                    break;
                case CULTUREBOX:
                    iconName = "design_icon_culturebox";
                    label = configManager.getString(51550);
                    break;
                case BANDPAGE:
                    iconName = "design_icon_bandpage";
                    label = configManager.getString(51548);
                    break;
            }
            if (label != null && customName != null) {
                label = customName;
            } else if (label == null) {
                continue;
            }
            if (!TextUtils.isEmpty(itemLinkUrl) && iconName != null && !TextUtils.isEmpty(label)) {
                final String url = LinkResolver.normalizeLink(linkType, itemLinkUrl);
                // The Intent is stored as returned, with no extra added.
                final Intent intent = LinkResolver.createIntent(context, linkType, itemLinkUrl);
                links.add(new Link(linkType, url, label, iconName, intent));
            }
        }
        return links;
    }

    /**
     * Accepts the streaming services Deezer, Spotify, Qobuz, Apple Music, SoundCloud and Tidal;
     * other types keep a null label and are skipped. Entries recognised as top tracks pass that
     * flag as an Intent extra, as in buildStreamingLinks.
     */
    public static List<Link> buildMusicServiceLinks(Context context, List<String> linkUrls) {
        List<Link> links = new ArrayList<>();
        final ConfigManager configManager = ConfigManager.getInstance(context);
        final LinkResolver linkResolver = new LinkResolver();
        for (String itemLinkUrl : linkUrls) {
            String label = null;
            String customName = null;
            if (itemLinkUrl != null && itemLinkUrl.contains("|")) {
                final String[] chunks = itemLinkUrl.split("\\|");
                if (chunks.length >= 2) {
                    customName = chunks[0];
                    itemLinkUrl = chunks[1];
                }
            }
            String iconName = null;
            boolean topTracks = false;
            // Classification runs after the split, so a "title|url" entry is typed by its URL part
            // alone.
            final LinkResolver.LinkType linkType = linkResolver.classifyLink(itemLinkUrl);
            switch (linkType) {
                case DEEZER:
                    // Deezer links are listed here only when PartnerType.isDeezer() is false;
                    // otherwise icon and label stay null and the entry is dropped.
                    if ((!PartnerType.isDeezer()) && (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID"))) {
                        iconName = "design_icon_deezer";
                        if (DeezerUtils.isPlaylistUrl(itemLinkUrl)) {
                            label = configManager.getString(51508);
                        } else if (DeezerUtils.isAlbumUrl(itemLinkUrl)) {
                            label = configManager.getString(51509);
                        } else if (DeezerUtils.isArtistTopTracksUrl(itemLinkUrl)) {
                            label = configManager.getString(51506);
                            topTracks = true;
                        } else if (DeezerUtils.isLive(itemLinkUrl)) {
                            label = configManager.getString(51507);
                        } else if (DeezerUtils.isArtistLive(itemLinkUrl)) {
                            label = configManager.getString(51507);
                        }
                    }
                    break;
                case SPOTIFY:
                    // The icon is set for every Spotify URL, but only the playlist, top-tracks,
                    // album and podcast shapes get a label, so other Spotify URLs are dropped. Top
                    // tracks is tested before album, so a URL matching both is labelled as top
                    // tracks.
                    iconName = "design_icon_spotify";
                    if (SpotifyHelper.isPlaylistUrl(itemLinkUrl)) {
                        label = configManager.getString(51510);
                    } else if ((SpotifyHelper.isTopTracksUrl(itemLinkUrl))) {
                        label = configManager.getString(51513);
                        topTracks = true;
                    } else if (SpotifyHelper.isAlbumUrl(itemLinkUrl)) {
                        label = configManager.getString(51511);
                    } else if (SpotifyHelper.isPodcastUrl(itemLinkUrl)) {
                        label = configManager.getString(51512);
                    }
                    break;
                case QOBUZ:
                    iconName = "qobuz_logo_small";
                    // Qobuz URLs need a playlist, album or track shape, checked in that order, to
                    // get a label.
                    if (QobuzHelper.isPlaylistUrl(itemLinkUrl)) {
                        label = configManager.getString(503012);
                    } else if (QobuzHelper.isAlbumUrl(itemLinkUrl)) {
                        label = configManager.getString(503010);
                    } else if (QobuzHelper.isTrackUrl(itemLinkUrl)) {
                        label = configManager.getString(503011);
                    }
                    break;
                case APPLEMUSIC:
                    iconName = "design_icon_itunes";
                    // The label comes from AppleMusicHelper for this URL; if it returns null or
                    // empty, the entry is dropped.
                    label = new AppleMusicHelper().getLinkTitle(itemLinkUrl, context);
                    break;
                case SOUNDCLOUD:
                    iconName = "design_icon_soundcloud";
                    // Every SoundCloud URL gets a label: sets use 51504 and anything else falls
                    // back to 51505.
                    if (SoundcloudHelper.isSetUrl(itemLinkUrl)) {
                        label = configManager.getString(51504);
                    } else {
                        label = configManager.getString(51505);
                    }
                    break;
                case TIDAL:
                    iconName = "design_icon_tidal_whitebg";
                    // All Tidal URLs share one fixed label, with no shape check.
                    label = configManager.getString(503013);
                    break;
            }
            if (label != null && customName != null) {
                label = customName;
            } else if (label == null) {
                continue;
            }
            if (!TextUtils.isEmpty(itemLinkUrl) && iconName != null && !TextUtils.isEmpty(label)) {
                final String url = LinkResolver.normalizeLink(linkType, itemLinkUrl);
                final Intent intent = LinkResolver.createIntent(context, linkType, itemLinkUrl);
                if (intent != null) {
                    intent.putExtra("com.allevan.android.goevent.args.TOP_TRACKS", topTracks);
                }
                links.add(new Link(linkType, url, label, iconName, intent));
            }
        }
        return links;
    }

    /**
     * Uses detectStreamingService rather than classifyLink, and returns null for any service or
     * URL shape it does not map. Any Deezer URL that passes neither the live nor the artist-live
     * test falls to the playlist type. SoundCloud, Apple Music and Tidal need no shape check,
     * while Spotify and Qobuz return a type only for the same shapes that buildMusicServiceLinks
     * labels.
     */
    public static AudioType audioTypeOf(String linkUrl) {
        switch (LinkResolver.detectStreamingService(linkUrl)) {
            case DEEZER:
                // Live is tested before artist live, so a URL matching both maps to the live type.
                if (DeezerUtils.isLive(linkUrl)) {
                    return AudioType.AudioTypeDeezerLive;
                } else if (DeezerUtils.isArtistLive(linkUrl)) {
                    return AudioType.AudioTypeDeezerArtistLive;
                } else {
                    return AudioType.AudioTypeDeezerPlaylist;
                }
            case SOUNDCLOUD:
                return AudioType.AudioTypeSoundcloud;
            case SPOTIFY:
                if (SpotifyHelper.isTopTracksUrl(linkUrl) || SpotifyHelper.isAlbumUrl(linkUrl) || SpotifyHelper.isPodcastUrl(linkUrl) || SpotifyHelper.isPlaylistUrl(linkUrl)) {
                    return AudioType.AudioTypeSpotify;
                }
                return null;
            case QOBUZ:
                if (QobuzHelper.isTrackUrl(linkUrl) || QobuzHelper.isAlbumUrl(linkUrl) || QobuzHelper.isPlaylistUrl(linkUrl)) {
                    return AudioType.AudioTypeQobuz;
                }
                return null;
            case APPLEMUSIC:
                return AudioType.AudioTypeAppleMusic;
            case TIDAL:
                return AudioType.AudioTypeTidal;
            default:
                return null;
        }
    }
}
