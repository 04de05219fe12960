/*
 * Holds shared string key constants for device, token, exhibitor, edition, event and registration
 * values.
 */
package com.dalnobex.event.utils

object QueryUtil {

  const val DEVICE_ID = "device_id"
  const val TOKEN = "token"
  const val EXHIBITOR_ID = "exhibitor_id"
  const val EDITION = "edition"
  const val EVENT = "event"
  const val EXHIBITOR = "exhibitor"
  const val REG_CATEGORY_ID = "registration_category_id"
  const val REGISTRATION_ID = "registration_id"

}
