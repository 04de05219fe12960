/*
 * Holds one agenda day's date fields and its lectures; reading lectureDetails turns a stored null
 * into an empty list.
 */
package com.dalnobex.event.ui.agenda

import com.dalnobex.event.dao.model.session.LectureDetail

class AgendaGroup {
  var day: String? = null
  var month: String? = null
  var year: String? = null
  var startDate: String? = null
  var lectureDetails: List<LectureDetail>? = null
    get() {
      if (field == null) {
        field = emptyList()
      }
      return field
    }
}
