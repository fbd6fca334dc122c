package app.task

class AuthAction(val task: AuthTask, val type: Int) : Runnable {
    override fun run() {
        // The AIDL sleep is over: network-change triggers run auth again.
        if (type == 0) task.client.configure.isNMRestrict = false
    }
}
