package net.pelvevik.androidcolocator.formfactory

import com.telrenia.module.formmodule.form.FormFragment
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.withParams

/**
 * An empty form screen, styled by the fetched template; its host shows the form once loaded.
 */
fun PTHub.createFormFragment(fetcher: IJsonConfigFetcher?): FormFragment =
    FormFragment().withParams("TEMPLATE_FETCHER" to fetcher)
