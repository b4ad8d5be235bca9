/*
 * Event carrying account configuration data; equals and hashCode follow that single value.
 */
package event

import pl.obsalix.poczta.model.account.AccountConfigData

data class OnAccountConfigEvent(val accountConfigData: AccountConfigData)
