/*
 * Gives the form screen's view model a FormTemplateLoader, so its style template arrives as a
 * PTFormStyle read through the supplied fetcher.
 */
package com.telrenia.module.formmodule.form

import android.content.Context
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

class FormViewModel: PTBaseViewModel<PTFormStyle>() {

    /**
     * Only the fetcher is used to build the loader; the context is not passed on.
     */
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFormStyle> {
        return FormTemplateLoader(templateFetcher)
    }
}
