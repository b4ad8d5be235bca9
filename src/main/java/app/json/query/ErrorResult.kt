/*
 * Holds a message and kind as a query stage and result; result() throws the message as
 * JsonIOException, and visit does nothing.
 */
package app.json.query

import com.google.gson.JsonIOException
import json.QueryStage

class ErrorResult(val message: String, val kind: Int) : QueryResult, QueryStage {

    constructor(query: String) : this(query, 0)

    override fun query(): String {
        return message
    }

    override fun visit(component: JsonVisitor) {

    }

    override fun result(): Nothing {
        throw JsonIOException(message)
    }

}
