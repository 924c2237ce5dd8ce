/*
 * Describes a serializable React plugin bundle by its name, version, compatible base versions,
 * bundle URL, route URL and string props passed at launch. A legacy factory builds one from a
 * single URL and the base bundle version resource. Instances turn their props into an Android
 * Bundle and resolve their URL through ReactUtils. Equality and hashing are hand-written so the
 * array of base versions behaves like the other fields.
 */
package me.welretor.reactsdk.model

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import java.io.Serializable
import me.welretor.reactsdk.R
import me.welretor.reactsdk.ReactUtils
import org.apache.commons.lang3.StringUtils

data class ReactExtension (val name: String,
                      val version : String,
                      val baseVersions : Array<String>,
                      val url : String,
                      val routeUrl : String,
                      val initProps : HashMap<String, String>) : Serializable {

    companion object {
         /**
          * A legacy extension has an empty name and version, uses the same URL as both url and
          * routeUrl, and has no init props.
          */
         fun createLegacyReactExtension(context: Context, url: String): ReactExtension {
             return ReactExtension("", "", arrayOf(context.getString(R.string.react_plugin_base_bundle_version)), url, url, hashMapOf())
        }
    }

    fun getInitPropsAsBundle() : Bundle {
        val initialProps = Bundle()
        // Every prop is stored as a string extra under its own key, and an empty map gives an
        // empty Bundle.
        for (key in initProps.keys) {
            initialProps.putString(key, initProps[key])
        }
        return initialProps
    }

    fun getConfiguredUrl(res : Resources) : String {
        // Everything from the last '#' is dropped before configuring; a URL without '#' is passed
        // unchanged, e.g. "a.bundle#main" becomes "a.bundle".
        return ReactUtils.configurePluginUrl(res, StringUtils.substringBeforeLast(url, "#"))
    }

    // baseVersions is compared by content, not by array identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReactExtension

        if (name != other.name) return false
        if (version != other.version) return false
        if (!baseVersions.contentEquals(other.baseVersions)) return false
        if (url != other.url) return false
        if (routeUrl != other.routeUrl) return false
        if (initProps != other.initProps) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        // contentHashCode matches the contentEquals check in equals, so equal extensions with
        // separate arrays still hash alike.
        result = 31 * result + baseVersions.contentHashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + routeUrl.hashCode()
        result = 31 * result + initProps.hashCode()
        return result
    }
}
