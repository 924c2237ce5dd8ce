/*
 * Holds a serializable extension description read by Gson from capitalized JSON keys, with
 * equality and hashing that cover the contents of its base version array. It converts itself into
 * a ReactExtension that also carries a route url and initial props.
 */
package me.welretor.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Arrays

import me.welretor.reactsdk.model.ReactExtension

import org.apache.commons.lang3.StringUtils

data class Extension(
        @SerializedName("Name") val name: String,
        @SerializedName("Version") val version: String,
        @SerializedName("BaseVersions") val baseVersions: Array<String>,
        @SerializedName("Url") val url: String) : Serializable {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Extension

        if (name != other.name) return false
        if (version != other.version) return false
        if (!Arrays.equals(baseVersions, other.baseVersions)) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        // Arrays.hashCode hashes by content, matching equals; the array's own hashCode would
        // differ for equal arrays and break hash-based collections.
        result = 31 * result + Arrays.hashCode(baseVersions)
        result = 31 * result + url.hashCode()
        return result
    }

    /**
     * Convert this Extension to a ReactExtension, dropping the route fragment (after the last '#') from its url.
     */
    fun toReactExtension(routeUrl: String, initProps: HashMap<String, String>): ReactExtension {
        val url = StringUtils.substringBeforeLast(this.url, "#")
        return ReactExtension(name, version, baseVersions, url, routeUrl, initProps)
    }
}
