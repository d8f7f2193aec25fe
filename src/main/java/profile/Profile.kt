package profile

interface InstallDiagnostics {
    fun onDiagnostic()
    fun onResult(code: Int, data: Any?)
}
