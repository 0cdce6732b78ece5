package app.context

import android.content.Context

/** Holds the one context that every provider of a component shares. */
class ContextHolder(val context: Context)
