package com.cytario.prontoforms.api.models.datarecords

import java.io.Serializable

/**
 * The answer to a question; rowId is the repeat row it lies in, null outside any repeat.
 */
class QuestionAnswer(val questionId: String, val rowId: String?, val value: String?) : Serializable {
    var viewState: ViewState? = null

    class ViewState : Serializable {
        var hidden = false
    }
}
