/*
 * Tests membership by equality, so boxed numbers match by value.
 */
package collections

object ArrayHelper {
    fun <T> contains(array: Array<out T>, value: T) = value in array
}
