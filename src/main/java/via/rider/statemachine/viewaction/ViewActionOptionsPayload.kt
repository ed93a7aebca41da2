/*
 * Display options for a view action; by default retries are zero and every flag is off.
 */
package via.rider.statemachine.viewaction

class ViewActionOptionsPayload(val retryCount: Int = 0,
                               val animated: Boolean = false,
                               val dismissable: Boolean = false,
                               val cancelable: Boolean = false)
