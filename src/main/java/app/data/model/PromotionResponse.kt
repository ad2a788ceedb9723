/*
 * Carries one cross-promotion entry as parsed by Gson from JSON keys such as "title" and
 * "modified_date", exposed only through getters. Each field has @Expose, so the Expose-only Gson
 * built in AppModule reads all eight; keys missing from the JSON leave strings null and numbers at
 * 0. equals, hashCode and toString each cover the same eight fields.
 */
package app.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionResponse constructor() {

    @Expose
    @SerializedName("title")
    private var title: String? = null

    fun getTitle(): String? {
        return title
    }

    @Expose
    @SerializedName("description")
    private var description: String? = null

    fun getDescription(): String? {
        return description
    }

    @Expose
    @SerializedName("image")
    private var image: String? = null

    fun getImage(): String? {
        return image
    }

    @Expose
    @SerializedName("downloads")
    private var downloads: String? = null

    fun getDownloads(): String? {
        return downloads
    }

    @Expose
    @SerializedName("rating")
    private var rating: Double = 0.0

    fun getRating(): Double {
        return rating
    }

    @Expose
    @SerializedName("url")
    private var url: String? = null

    fun getUrl(): String? {
        return url
    }

    @Expose
    @SerializedName("duration")
    private var duration: Long = 0

    /**
     * Read by CrossRepository into the list of durations it caches.
     */
    fun getDuration(): Long {
        return duration
    }

    /**
     * Kept as a string; CrossRepository compares it by character order against the last saved
     * value, so its format decides whether a refresh happens.
     */
    @Expose
    @SerializedName("modified_date")
    private var modifiedDate: String? = null

    fun getModifiedDate(): String? {
        return modifiedDate
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is PromotionResponse -> this.title == other.title &&
                    this.description == other.description &&
                    this.image == other.image &&
                    this.downloads == other.downloads &&
                    this.rating.compareTo(other.rating) == 0 &&
                    this.url == other.url &&
                    this.duration == other.duration &&
                    this.modifiedDate == other.modifiedDate
            else -> false
        }
    }

    /**
     * Null strings contribute 0; each step multiplies by 31 and adds the next field, wrapping on
     * Int overflow, so objects equal by equals get equal hashes.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + downloads.hashCode()
        result = 31 * result + rating.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + modifiedDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "PromotionResponse(title=$title, description=$description, image=$image, downloads=$downloads, rating=$rating, url=$url, duration=$duration, modified_date=$modifiedDate)"
    }

}
