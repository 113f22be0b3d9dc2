/*
 * Wraps one of two callbacks in a single Function1 object, so that either one can be passed
 * wherever a one-argument function is expected. Each public constructor fixes the kind in a and
 * stores four captured values plus one flag. invoke switches on that kind and casts the stored
 * values back to their types. It then casts its own argument to the type that kind expects and
 * forwards everything to a function on the owning class.
 */
package androidx.navigation.internal

import androidx.navigation.NavBackStackEntry

import com.obvodor.dartsmind.lobby.LobbyFragment

import kotlin.collections.ArrayDeque
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

// Shared callback: kind 0 handles a back stack entry for the nav controller, kind 1 a selected index in the lobby.
internal class d : Function1<Any, Any> {
    @JvmField val a: Int
    @JvmField val c: Any
    @JvmField val d: Any
    @JvmField val e: Any
    @JvmField val f: Any
    @JvmField val b: Boolean

    /**
     * Callers set the kind only through the public constructors, so a always agrees with the types
     * stored in c, d, e and f.
     */
    private constructor(kind: Int, first: Any, second: Any, third: Any, fourth: Any, flag: Boolean) {
        this.a = kind
        this.c = first
        this.d = second
        this.e = third
        this.f = fourth
        this.b = flag
    }

    constructor(fragment: LobbyFragment, items: List<*>, firstText: String, secondText: String, flag: Boolean) : this(1, fragment, items, firstText, secondText, flag) {
    }

    /**
     * The parameter order differs from the storage order: backStack goes into f and flag into b,
     * which matches what invoke reads back for kind 0.
     */
    constructor(firstRef: Ref.BooleanRef, secondRef: Ref.BooleanRef, controller: NavControllerImpl, flag: Boolean, backStack: ArrayDeque<*>) : this(0, firstRef, secondRef, controller, backStack, flag) {
    }

    override fun invoke(value: Any): Any {
        val result: Any
        // The constructors only ever set 0 or 1, so every value other than 0 falls to the lobby
        // branch.
        when (this.a) {
            0 -> {
                val rawFirst = this.c
                val firstRef = rawFirst as Ref.BooleanRef
                val rawSecond = this.d
                val secondRef = rawSecond as Ref.BooleanRef
                val rawThird = this.e
                val controller = rawThird as NavControllerImpl
                val backStack = this.f as ArrayDeque<*>
                // The argument is cast without a check, so this kind must only be invoked with a
                // NavBackStackEntry.
                val entry = value as NavBackStackEntry
                result = NavControllerImpl.o(firstRef, secondRef, controller, this.b, backStack, entry)
            }
            else -> {
                val rawFirst = this.c
                val fragment = rawFirst as LobbyFragment
                val rawSecond = this.d
                val items = rawSecond as List<*>
                val firstText = this.e as String
                val secondText = this.f as String
                // For this kind the argument must be a boxed Int, which is the selected index.
                val index = value as Int
                result = LobbyFragment.handleSelection(fragment, items, firstText, secondText, this.b, index)
            }
        }

        return result
    }
}
