package app.webapp

import android.view.GestureDetector

/**
 * Gesture listener fed with the mail web view's touch events (onTouchEvent). The page itself
 * handles taps, flings and zoom; the view only keeps its zoom state (MultiWebViewClient mode 4).
 */
class MailGestureListener(private val webView: MailWebView) : GestureDetector.SimpleOnGestureListener()
