package app.activity

typealias BackDispatcher = androidx.activity.OnBackPressedDispatcher
