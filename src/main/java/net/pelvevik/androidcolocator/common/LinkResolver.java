/*
 * Classifies link strings into LinkType values and turns them into Android Intents. classifyLink
 * runs an ordered chain of regex checks, and for a link matching none it uses the instance flag
 * websiteReturned, so the first such link becomes WEBSITE and later ones OTHER_WEBSITE; the static
 * methods keep no state. detectStreamingService is a narrower substring check whose result
 * getAudioType maps to an AudioType, which toServiceKind maps further to a ServiceKind.
 * normalizeLink prepares a url for its type, and createIntent sends streaming types to
 * PlayerFragment in a blurred modal activity, mail and tel to the send and dial actions, and
 * everything else to a view action.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.manager.PartnerType;
import net.pelvevik.androidcolocator.player2.PlayerFragment;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import java.util.regex.Pattern;

public class LinkResolver {

	private static Pattern youtubePattern = Pattern.compile(".*(youtube|youtu\\.be).*");
	private static Pattern vimeoPattern = Pattern.compile(".*vimeo.*");
	private static Pattern dailymotionPattern = Pattern.compile(".*dailymotion.*");
	private static Pattern twitterPattern = Pattern.compile(".*twitter.*");
	private static Pattern facebookPattern = Pattern.compile(".*facebook.*");
	private static Pattern instagramPattern = Pattern.compile(".*instagram.*");
	private static Pattern mySpacePattern = Pattern.compile(".*myspace.*");
	private static Pattern soundcloudPattern = Pattern.compile(".*soundcloud.*");
	private static Pattern deezerPattern = Pattern.compile(".*deezer.*");
	/**
	 * Accepts only Spotify track, artist, album or playlist links, in URI form such as
	 * "spotify:user:abc:playlist:xyz" or web form such as "open.spotify.com/album/123"; a bare
	 * "spotify.com/" fails because each form needs an id after the last separator.
	 */
	private static Pattern spotifyUrlPattern = Pattern.compile("(spotify:(track|artist|album|(user:.+:)?playlist):.+)|(.*spotify\\.com/(track|artist|album|(user/.+/)?playlist)/.+)");
	/**
	 * Broad test run first in classifyLink, so any Spotify-looking link is checked against
	 * spotifyUrlPattern instead of falling through to a website type.
	 */
	private static Pattern spotifyAnyPattern = Pattern.compile("(spotify:.+)|(.*spotify.*)");
	/**
	 * Digits, dots, dashes and whitespace with an optional leading plus, e.g. "+33 1 23.45-67"; it
	 * also matches an empty string, which classifyLink rejects before reaching it.
	 */
	private static Pattern telPattern = Pattern.compile("\\+?[\\d\\.\\-\\s]*");
	private static Pattern mailPattern = Pattern.compile("[A-Z0-9a-z\\._%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}");
	private static Pattern arteTvPattern = Pattern.compile(".*arte\\.tv.*");
	private static Pattern qobuzPattern = Pattern.compile(".*qobuz.*");

    private static Pattern appleMusicPattern = Pattern.compile(".*music.apple.com.*");
    private static Pattern tidalPattern = Pattern.compile(".*tidal.*");

    private static Pattern bandcampPattern = Pattern.compile(".*bandcamp.*");
    private static Pattern bandpagePattern = Pattern.compile(".*bandpage.*");
    private static Pattern beatportPattern = Pattern.compile(".*beatport.*");
    private static Pattern cultureBoxPattern = Pattern.compile(".*culturebox.francetvinfo.fr.*");
    private static Pattern lastFmPattern = Pattern.compile(".*last.fm.*");
    private static Pattern mixcloudPattern = Pattern.compile(".*mixcloud.*");
    private static Pattern musicBrainzPattern = Pattern.compile(".*musicbrainz.*");
    private static Pattern napsterPattern = Pattern.compile(".*napster.*");
    private static Pattern openAuraPattern = Pattern.compile(".*openaura.*");
    private static Pattern pandoraPattern = Pattern.compile(".*pandora.*");
    private static Pattern redBullMusicAcademyPattern = Pattern.compile(".*redbullmusicacademy.*");
    private static Pattern residentAdvisorPattern = Pattern.compile(".*residentadvisor.*");
    private static Pattern vevoPattern = Pattern.compile(".*vevo.*");
    private static Pattern wikipediaPattern = Pattern.compile(".*wikipedia.*");

    private static Pattern linkedinPattern = Pattern.compile(".*linkedin.*");
    private static Pattern snapchatPattern = Pattern.compile(".*snapchat.*");
    private static Pattern wazePattern = Pattern.compile(".*waze.*");

    static {
        // ticketing link pattern, compiled but not kept
        Pattern.compile(".*(fnacspectacles\\.com|/manifestation/).*");
    }

	// the first unmatched link is the main website, later ones are other websites
	private boolean websiteReturned;

	/**
	 * Result of classifyLink and detectStreamingService, and the type argument that normalizeLink
	 * and createIntent branch on.
	 */
	public static enum LinkType {
		UNKNOWN,
		TWITTER,
		FACEBOOK,
		INSTAGRAM,
		MY_SPACE,
		DAILYMOTION,
		VIMEO,
		YOUTUBE,
		WEBSITE,
		OTHER_WEBSITE,
		SOUNDCLOUD,
		DEEZER,
		SPOTIFY,
		QOBUZ,
		ARTE_LIVE_WEB, 
		TEL,
		MAIL,

        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        VEVO,
        WIKIPEDIA,

        APPLEMUSIC,
        TIDAL,

        LINKEDIN,
        SNAPCHAT,
        WAZE
	};

	/**
	 * How a piece of audio is played; toServiceKind derives it from an AudioType.
	 */
	public static enum ServiceKind {
		Direct,
		Spotify,
		SpotifyPartner,
		Deezer,
		DeezerPartner,
		Soundcloud,
		Qobuz,
        AppleMusic,
        Tidal,
	}

	/**
	 * Maps an AudioType to a ServiceKind; any type without its own case, AudioTypeUnknown
	 * included, becomes Direct.
	 */
	public static ServiceKind toServiceKind(com.allevan.android.goevent.goframework.audio.AudioType audioType) {
		switch (audioType) {
			case AudioTypeQobuz:
				return ServiceKind.Qobuz;
			case AudioTypeSoundcloud:
				return ServiceKind.Soundcloud;
            case AudioTypeAppleMusic:
                return ServiceKind.AppleMusic;
            case AudioTypeTidal:
                return ServiceKind.Tidal;
			case AudioTypeDeezerLive:
			case AudioTypeDeezerArtistLive:
			case AudioTypeDeezerPlaylist:
				// All three Deezer audio types share one result: when PartnerType.isDeezer() is
				// true the partner variant is chosen, otherwise plain Deezer, and Spotify below
				// follows the same rule with PartnerType.isSpotify().
				return PartnerType.isDeezer() ? ServiceKind.DeezerPartner : ServiceKind.Deezer;
			case AudioTypeSpotify:
				return PartnerType.isSpotify() ? ServiceKind.SpotifyPartner : ServiceKind.Spotify;
			default:
				return ServiceKind.Direct;
		}
	}

	/**
	 * Returns the AudioType for a url using detectStreamingService, not the regex chain of
	 * classifyLink, so the two can disagree, e.g. a url containing "apple" anywhere gives
	 * AudioTypeAppleMusic here.
	 */
	public static com.allevan.android.goevent.goframework.audio.AudioType getAudioType(String url) {
		LinkType type = LinkResolver.detectStreamingService(url);
		if (type == LinkType.DEEZER) {
			// Live is tested before artist live, and any Deezer url that is neither counts as a
			// playlist; createDeezerIntent uses the same order, so both pick the same type for a
			// url.
			if (com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils.isLive(url)) {
				return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerLive;
			} else if (com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils.isArtistLive(url)) {
				return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerArtistLive;
			} else {
				return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerPlaylist;
			}
		} else if (type == LinkType.SOUNDCLOUD) {
			return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeSoundcloud;
		} else if (type == LinkType.SPOTIFY) {
			return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeSpotify;
		} else if (type == LinkType.QOBUZ) {
			return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeQobuz;
        } else if (type == LinkType.APPLEMUSIC) {
            return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeAppleMusic;
        } else if (type == LinkType.TIDAL) {
            return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeTidal;
        } else {
			return com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeUnknown;
		}
	}

	/**
	 * Case-sensitive substring checks in a fixed order where the first hit wins, e.g. a url
	 * containing both "deezer" and "spotify" yields DEEZER. Null or empty input yields UNKNOWN.
	 */
	public static LinkType detectStreamingService(String url) {

		if (TextUtils.isEmpty(url)) {
			return LinkType.UNKNOWN;
		}

		if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID") && url.contains("deezer"))
			return LinkType.DEEZER;
		else if (!TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID") && url.contains("soundcloud"))
			return LinkType.SOUNDCLOUD;
		else if (url.contains("spotify")) {
			return LinkType.SPOTIFY;
		}
		else if (url.contains("qobuz")) {
			return LinkType.QOBUZ;
        }
        else if (url.contains("apple")) {
            return LinkType.APPLEMUSIC;
        }
        else if (url.contains("tidal")) {
            return LinkType.TIDAL;
        }

		return LinkType.UNKNOWN;
	}



	/**
	 * Builds the player intent for a Deezer url: the bundle carries the Deezer AudioType picked
	 * from the url, the url itself, PLAYING set to false and the no-analytics flag, and opens
	 * PlayerFragment inside GOBlurModalActivity.
	 */
	public static Intent createDeezerIntent(Context ctx, String url) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
		if (com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils.isLive(url)) {
			bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerLive);
		} else if (com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils.isArtistLive(url)) {
			bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerArtistLive);
		} else {
			bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeDeezerPlaylist);
		}
		bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
		bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
		// The blur flag goes onto the Intent after intentFor builds it, separate from the fragment
		// arguments in bundle.
		Intent intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
		intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
		return intent;
	}

	/**
	 * Returns null for a null or empty url. The url is parsed as given, so for TEL and view
	 * intents it must already carry its scheme, as normalizeLink adds it.
	 */
	public static Intent createIntent(Context ctx, LinkType type, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent;

			// SoundCloud, Apple Music, Tidal, Spotify and Qobuz each build the same player bundle
			// and intent as createDeezerIntent; only the AudioType value differs.
			if(type == LinkType.SOUNDCLOUD && !TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID")) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeSoundcloud);
				bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.APPLEMUSIC) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeAppleMusic);
                bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
                bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
                intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.TIDAL) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeTidal);
                bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
                bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
                intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			} else if (type == LinkType.DEEZER && !TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
				intent = createDeezerIntent(ctx, url);
			} else if (type == LinkType.SPOTIFY) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeSpotify);
				bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			} else if (type == LinkType.QOBUZ) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", com.allevan.android.goevent.goframework.audio.AudioType.AudioTypeQobuz);
				bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = ActivityLauncher.intentFor(ctx, GOBlurModalActivity.class, PlayerFragment.class, bundle);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			} else if (type == LinkType.MAIL) {
				// The url is sent as the single recipient in EXTRA_EMAIL, not as a mailto Uri;
				// normalizeLink leaves MAIL values unchanged, so a plain address works here.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
			} else if (type == LinkType.TEL) {
				// ACTION_DIAL fills in the number in the dialer without placing the call; the Uri
				// needs the tel: scheme, e.g. "tel:0123456789".
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			} else {
				// Every other type, UNKNOWN, WEBSITE and OTHER_WEBSITE included, opens in whatever
				// app handles the parsed Uri.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}

			return intent;
		}

		return null;
	}

	/**
	 * Returns url unchanged when it is null or empty, or when type is MAIL or SPOTIFY, so mail
	 * addresses and spotify: URIs keep their own form.
	 */
	public static String normalizeLink(LinkType type, String url) {
		if (!TextUtils.isEmpty(url)) {
			// complete url with protocol
			if (type != LinkType.MAIL && type != LinkType.SPOTIFY) {
				if (type == LinkType.TEL) {
					// Trims, removes dots and dashes and adds the tel: prefix, keeping inner
					// spaces, e.g. " 01.23-45 67 " becomes "tel:012345 67".
					return "tel:" + url.trim().replaceAll("\\.", "").replaceAll("-", "");
				} else if (!url.matches("^.*://.*")) {
					return "http://" + url;
				}
			}
		}

		return url;
	}

	/**
	 * First-match chain where order decides overlaps, e.g. "youtube.com/watch?v=facebook" is
	 * YOUTUBE because youtube is tested before facebook, and tel is tested before mail. Only the
	 * last branch reads or changes websiteReturned, so results for one instance depend on its
	 * earlier calls.
	 */
	public LinkType classifyLink(CharSequence url) {

		if (TextUtils.isEmpty(url)) {
			return LinkType.UNKNOWN;
		} else if (youtubePattern.matcher(url).matches()) {
			return LinkType.YOUTUBE;
		} else if (vimeoPattern.matcher(url).matches()) {
			return LinkType.VIMEO;
		} else if (dailymotionPattern.matcher(url).matches()) {
			return LinkType.DAILYMOTION;
		} else if (twitterPattern.matcher(url).matches()) {
			return LinkType.TWITTER;
		} else if (facebookPattern.matcher(url).matches()) {
			return LinkType.FACEBOOK;
		} else if (instagramPattern.matcher(url).matches()) {
			return LinkType.INSTAGRAM;
		} else if (mySpacePattern.matcher(url).matches()) {
			return LinkType.MY_SPACE;
		}  else if (soundcloudPattern.matcher(url).matches()) {
			return LinkType.SOUNDCLOUD;
		} else if (deezerPattern.matcher(url).matches()) {
			return LinkType.DEEZER;
		} else if (spotifyAnyPattern.matcher(url).matches()) {
			if (spotifyUrlPattern.matcher(url).matches()) {
				return LinkType.SPOTIFY;
			} else {
				return LinkType.UNKNOWN;
			}
		} else if (qobuzPattern.matcher(url).matches()) {
			return LinkType.QOBUZ;
		} else if (arteTvPattern.matcher(url).matches()) {
			return LinkType.ARTE_LIVE_WEB;
		} else if (telPattern.matcher(url).matches()) {
			return LinkType.TEL;
		} else if (mailPattern.matcher(url).matches()) {
			return LinkType.MAIL;
        } else if (appleMusicPattern.matcher(url).matches()) {
            return LinkType.APPLEMUSIC;
        } else if (tidalPattern.matcher(url).matches()) {
            return LinkType.TIDAL;
        } else if (bandcampPattern.matcher(url).matches()) {
            return LinkType.BANDCAMP;
        } else if (bandpagePattern.matcher(url).matches()) {
            return LinkType.BANDPAGE;
        } else if (beatportPattern.matcher(url).matches()) {
            return LinkType.BEATPORT;
        } else if (cultureBoxPattern.matcher(url).matches()) {
            return LinkType.CULTUREBOX;
        } else if (lastFmPattern.matcher(url).matches()) {
            return LinkType.LASTFM;
        } else if (mixcloudPattern.matcher(url).matches()) {
            return LinkType.MIXCLOUD;
        } else if (musicBrainzPattern.matcher(url).matches()) {
            return LinkType.MUSICBRAINZ;
        } else if (napsterPattern.matcher(url).matches()) {
            return LinkType.NAPSTER;
        } else if (openAuraPattern.matcher(url).matches()) {
            return LinkType.OPENAURA;
        } else if (pandoraPattern.matcher(url).matches()) {
            return LinkType.PANDORA;
        } else if (redBullMusicAcademyPattern.matcher(url).matches()) {
            return LinkType.REDBULLMUSICACADEMY;
        } else if (residentAdvisorPattern.matcher(url).matches()) {
            return LinkType.RESIDENTADVISOR;
        } else if (vevoPattern.matcher(url).matches()) {
            return LinkType.VEVO;
        } else if (wikipediaPattern.matcher(url).matches()) {
            return LinkType.WIKIPEDIA;
        } else if (linkedinPattern.matcher(url).matches()) {
            return LinkType.LINKEDIN;
        } else if (snapchatPattern.matcher(url).matches()) {
            return LinkType.SNAPCHAT;
        } else if (wazePattern.matcher(url).matches()) {
            return LinkType.WAZE;
        } else {
			// Nothing in this class sets the flag back to false, so one instance yields WEBSITE
			// only once, e.g. classifying "a.org" then "b.org" gives WEBSITE then OTHER_WEBSITE; a
			// new instance is needed to get WEBSITE again.
			if (websiteReturned == false) {
				websiteReturned = true;
				return LinkType.WEBSITE;
			} else {
				return LinkType.OTHER_WEBSITE;
			}
		}
	}
}
