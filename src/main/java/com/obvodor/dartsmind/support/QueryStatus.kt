/*
 * Lists four states a query can report, including loading and error.
 */
package com.obvodor.dartsmind.support

enum class QueryStatus {
    HasItems,
    NoItem,
    QueryError,
    Loading
}
