/*
 * Wraps a Kotlin function as an androidx Observer; equality and hash follow the wrapped function,
 * so two wrappers of one function compare equal.
 */
package app.nav

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

//监听器的代理类
internal class LambdaObserver<T>(private val kind: Int, private val function: (T) -> Unit) : Observer<T>, FunctionAdapter
{
	override fun onChanged(t : T)
	{
		function.invoke(t)
	}

	override fun equals(other : Any?) =
		if (other is Observer<*> && other is FunctionAdapter) function == other.functionDelegate
		else false

	override fun hashCode() = function.hashCode()
	override fun getFunctionDelegate(): Function<*> = function
}
