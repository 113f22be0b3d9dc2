/*
 * Possible states of a query: loading, has items, none, error, stopped.
 */
package com.obvodor.dartsmind.appSupport

enum class QueryStatus{
    Loading,
    HasItems,
    NoItem,
    QueryError,
    Stop;
}
