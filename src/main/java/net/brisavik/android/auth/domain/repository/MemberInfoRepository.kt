/*
 * Declares the suspend call that fetches member info, which may come back null. It also holds one
 * process-wide MemberInfoRepositoryImpl backed by the shared WebService.
 */
package net.brisavik.android.auth.domain.repository

import android.content.Context
import net.brisavik.android.auth.infrastructure.repository.MemberInfoRepositoryImpl
import net.brisavik.android.auth.infrastructure.web.WebService
import net.brisavik.android.auth.infrastructure.web.response.MemberInfoResponse

internal interface MemberInfoRepository {
    companion object {
        /**
         * Created once with the companion, so getInstance always returns this same object.
         */
        private val instance: MemberInfoRepository = MemberInfoRepositoryImpl(
            webService = WebService.getInstance()
        )

        fun getInstance(): MemberInfoRepository = instance
    }

    /**
     * 会員情報を取得
     */
    suspend fun requestMemberInfo(context: Context): MemberInfoResponse?
}
