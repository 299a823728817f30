/*
 * Lets Retrofit decode Jwt responses: it returns the shared JwtConverter for exactly the Jwt type
 * and null otherwise, so Retrofit tries other factories.
 */
package app.jwt

import com.tellevel.mobile.auth.api.v2.response.Jwt
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal class JwtConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, Jwt>? {
        return when (type) {
            Jwt::class.java -> JwtConverter.INSTANCE
            else -> null
        }
    }
}
