/*
 * Starts a load whose outcome is reported to the given LoadCallback.
 */
package app.emoji

import app.callback.LoadCallback

interface EmojiDataLoader {
    fun load(callback: LoadCallback)
}
