// The core script that the server stand-in serves: it keeps what the native side hands it.
var consentStatus = null, ready = false, powerSaveMode = false, changedPreferences = [];
function setConsent(status) { consentStatus = status; }
function jsReady() { ready = true; }
function onPreferenceChanged(key) { changedPreferences.push(key); }
function onPowerSaveModeChanged(on) { powerSaveMode = on; }
