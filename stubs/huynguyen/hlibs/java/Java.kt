// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): its java helpers, the
// members this app calls, written from their callers.
package huynguyen.hlibs.java

/** A one-method callback. */
fun interface A<T> {
    fun a(t: T)
}

object S {
    /** The text after the first [x], or "" when there is none. */
    @JvmStatic
    fun fromXToEnd(s: String, x: String): String = s.substringAfter(x, "")

    /** The text before the first [x], or all of [s] when there is none. */
    @JvmStatic
    fun getTo(s: String, x: String): String = s.substringBefore(x)
}
