/*
 * Contact channel kinds used by the support items and options.
 */
package via.rider.frontend.entity.support.account

enum class ContactSupportType {
    CALL,
    EMAIL
}
