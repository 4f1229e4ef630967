package net.pelvevik.androidcolocator.privacy

import com.allevan.android.goevent.goframework.manager.ConfigManager2
import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * The project's privacy policy page, from the "privacy_policy_url" config key.
 */
class PrivacyPolicyFragment : WebContentFragment() {

    override val webUrl: String?
        get() = context?.let { ConfigManager2.getInstance(it).getString("privacy_policy_url").takeIf { url -> url.isNotEmpty() } }

    object PrivacyPolicyFragmentFactory {
        @JvmStatic
        fun create(): PrivacyPolicyFragment = PrivacyPolicyFragment()
    }
}
