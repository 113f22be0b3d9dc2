/*
 * Wraps a Kotlin function as a LiveData Observer whose equality and hash come from the wrapped
 * function, so two adapters around the same function count as the same observer, for example in
 * removeObserver.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

private class ObserverAdapter<T>(
  private val function: Function1<T, Unit>
) : Observer<T>, FunctionAdapter {
  override fun getFunctionDelegate(): Function<*> = function

  public override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
  }

  public override fun hashCode(): Int = getFunctionDelegate().hashCode()

  public override fun onChanged(value: T) {
    function.invoke(value)
  }
}
