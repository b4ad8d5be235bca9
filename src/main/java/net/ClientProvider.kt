package net

import api.ApiFactory

/** Hands the server's API services to the config and session bindings. */
class ClientProvider(val kind: Int, val factory: ApiFactory)
