/*
 * Lets code refer to InboxDetail as Inbox; both names denote one type.
 */
package com.dalnobex.event.dao.model.inbox

typealias Inbox = InboxDetail
