/*
 * Provides view-model CreationExtras by resolving the owner through the lazy on each invoke and
 * reading its defaultViewModelCreationExtras.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * 提供ViewModel所用的CreationExtras，所有者没有默认值时使用空的CreationExtras
 */
class ViewModelCreationExtrasLambda3(private val viewModelsLazy : Lazy<ViewModelStoreOwner>) : Lambda<CreationExtras>(0), Function0<CreationExtras>
{
	override fun invoke() : CreationExtras
	{
		val lazy=viewModelsLazy
		// The as? cast yields null for other owners instead of throwing.
		return (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
	}
}
