package features

import sdk.FeatureAction
import sdk.SdkState

object FeatureManager {
    // A feature is on unless the SDK prefs name it in "disabled_features".
    fun checkFeature(action: FeatureAction, feature: Feature) {
        val disabled = SdkState.prefs().getStringSet("disabled_features", null)
        action.onCompleted(disabled == null || feature.name !in disabled)
    }
}
