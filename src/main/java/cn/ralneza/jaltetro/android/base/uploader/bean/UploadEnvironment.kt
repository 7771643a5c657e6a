/*
 * Declares a runtime-retained string annotation that limits annotated values to four environment
 * names, so Android lint can flag other literals.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@StringDef(
    UploadEnvironment.DEV,
    UploadEnvironment.FAT,
    UploadEnvironment.UAT,
    UploadEnvironment.RELEASE
)
annotation class UploadEnvironment {

    companion object {

        const val DEV = "DEV"
        const val FAT = "FAT"
        const val UAT = "UAT"
        const val RELEASE = "RELEASE"
    }
}
