package loginview

/** What LoginView reports to: the activity that hosts the login form (MainActivity). */
interface LoginViewListener
