/*
 * Records each result under its id in one shared map, where later results overwrite earlier ones.
 */
package sdk

class FeatureAction(val id: Int) {
    fun onCompleted(enabled: Boolean) {
        enabledActions[id] = enabled
    }

    companion object {
        val enabledActions = HashMap<Int, Boolean>()
    }
}
