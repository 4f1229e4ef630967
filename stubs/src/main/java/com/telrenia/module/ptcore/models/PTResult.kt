// Stand-in for the events-platform SDK's load result (the SDK is not served): loading, the data, or the error.
package com.telrenia.module.ptcore.models

sealed class PTResult<out T> {
    object Loading : PTResult<Nothing>()
    class Data<T>(val data: T) : PTResult<T>()
    class Error(val error: Throwable) : PTResult<Nothing>()
}
