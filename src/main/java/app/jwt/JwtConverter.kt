/*
 * Turns a response body into a Jwt by reading it fully as a string, using one shared instance.
 */
package app.jwt

import com.tellevel.mobile.auth.api.v2.response.Jwt
import okhttp3.ResponseBody
import retrofit2.Converter

internal class JwtConverter : Converter<ResponseBody, Jwt> {
    override fun convert(value: ResponseBody): Jwt {
        return Jwt(value.string())
    }

    companion object {
        val INSTANCE = JwtConverter()
    }
}
