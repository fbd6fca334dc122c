/*
 * Lists feature names; FeatureManager matches each entry's name against the disabled_features set.
 */
package features

enum class Feature {
    AAM, RestrictiveDataFiltering, PrivacyProtection, EventDeactivation, BannedParamFiltering, IapLogging,
    StdParamEnforcement, ProtectedMode, MACARuleMatching, BlocklistEvents, FilterRedactedEvents,
    FilterSensitiveParams, CloudBridge, GPSARATriggers, GPSPACAProcessing
}
