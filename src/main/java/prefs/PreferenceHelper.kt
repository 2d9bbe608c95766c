/*
 * Wraps SharedPreferences access. Two getters open a named private store or the default one.
 * Extension members on SharedPreferences read and write an install time and a premium flag, and
 * every write goes through editPrefs.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    fun getPrefs(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getDefaultPrefs(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    inline fun SharedPreferences.editPrefs(operation: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        operation(editor)
            // commit writes synchronously on the calling thread and blocks until the write
            // finishes, unlike apply.
            editor.commit()
    }

    private val PREMIUM_USER_KEY = "premium_user"
    private val INSTALL_TIME_KEY = "install_time"

    fun SharedPreferences.setInstallTime(value: Long) {
        editPrefs {
            putLong(INSTALL_TIME_KEY, value)
        }
    }

    fun SharedPreferences.getInstallTime(): Long {
        // Returns 0 when no install time has been stored.
        return getLong(INSTALL_TIME_KEY, 0)
    }

    var SharedPreferences.isPremiumUser
        get() = getBoolean(PREMIUM_USER_KEY, false)
        set(value) {
            editPrefs {
                putBoolean(PREMIUM_USER_KEY, value)
            }
        }


}
