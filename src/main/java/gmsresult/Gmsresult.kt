package gmsresult

class ConnectionOutcome(val statusCode: Int)
