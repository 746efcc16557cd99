package base

import androidx.activity.ComponentActivity

/** Base of the SDK's screens: an androidx activity, for the activity-result API and the lifecycle scope. */
abstract class BaseActivity : ComponentActivity()
