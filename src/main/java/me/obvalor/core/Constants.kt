package me.obvalor.core

// Koin qualifiers of the Cicerone instances, their navigator holders and routers
const val CR_APP = "cr_app"
const val CR_APP_HOLDER = "cr_app_holder"
const val CR_APP_ROUTER = "cr_app_router"
const val CR_AUTH = "cr_auth"
const val CR_AUTH_HOLDER = "cr_auth_holder"
const val CR_AUTH_ROUTER = "cr_auth_router"
const val CR_MAIN = "cr_main"
const val CR_MAIN_HOLDER = "cr_main_holder"
const val CR_MAIN_ROUTER = "cr_main_router"
const val CR_NOTIFICATION_ROUTER = "cr_notification_router"

// Koin qualifiers of the server address and the deep-link hosts
const val KOIN_SERVER_URL = "https://api.service.example/api/app/v1/"
const val DEEP_LINK_HOST = "service.example"
const val DEEP_LINK_HOST_WWW = "www.service.example"

// Keys of the push notification's data, carried as intent extras
const val NOTIF_ID = "id"
const val NOTIF_TYPE = "type"
const val NOTIF_TITLE = "title"
const val NOTIF_MESSAGE = "message"
const val NOTIF_REF_ID = "ref_id"
const val NOTIF_ICON = "icon"
const val NOTIF_PAY_VISIBLE = "pay_visible"
const val NOTIF_NOTES = "notes"
const val NOTIF_STATUS = "status"

// Fragment argument keys
const val NOTIFICATION = "notification"
const val NOTIFICATION_TYPE = "notification_type"
const val VERIFICATION_STATUS = "verification_status"
