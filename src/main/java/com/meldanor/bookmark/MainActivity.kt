package com.meldanor.bookmark

import android.app.Activity

/** A stand-in for the app's activity. */
class MainActivity : Activity()
