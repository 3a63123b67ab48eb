/*
 * Holds a nullable member id plus a mutable, nullable email id and domain.
 */
package net.brisavik.android.auth.infrastructure.web.response

data class MemberInfoResponse (
    val capMemberId: String?,
    var emailId: String?,
    var emailDomain: String?
)
