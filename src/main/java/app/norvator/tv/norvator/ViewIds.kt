/*
 * Re-exports layout view ids as compile-time constants. Each one is the same int as the R.id field
 * it copies, so a lookup through either name finds the same view. Some names differ only in
 * spelling, such as progressBar and progress_bar. These are separate ids from separate layout
 * entries and cannot stand in for each other.
 */
package app.norvator.tv.norvator

import nl.wellaria.tnd.R

/**
 * View ids the screens look up, as declared in the layouts.
 */
object ViewIds {
    const val alternate_login = R.id.alternate_login
    const val audio_container = R.id.audio_container
    const val audio_label = R.id.audio_label
    const val authenticate_button = R.id.authenticate_button
    const val backBt = R.id.backBt
    /**
     * bannerView is the banner view itself. banner_image is the id BannerSliderAdapter gives every
     * carousel image, so all pages share it.
     */
    const val bannerView = R.id.bannerView
    const val banner_image = R.id.banner_image
    const val banner_view_pager = R.id.banner_view_pager
    const val cancelBtn = R.id.cancelBtn
    /**
     * The id that BaseActivity.getCastButton looks up; a layout without it gets no cast button.
     */
    const val cast_button = R.id.cast_button
    const val circleProgress = R.id.circleProgress
    const val close_button = R.id.close_button
    const val connecting = R.id.connecting
    /**
     * container and content are both distinct from the content_container that BaseActivity fills.
     */
    const val container = R.id.container
    const val content = R.id.content
    const val continueBtn = R.id.continueBtn
    const val create_account_button = R.id.create_account_button
    const val devices_progress_id = R.id.devices_progress_id
    const val devices_to_remove_container = R.id.devices_to_remove_container
    const val error = R.id.error
    const val forgotten_password_button = R.id.forgotten_password_button
    const val go_btn = R.id.go_btn
    const val graphicOverlay = R.id.graphicOverlay
    const val header = R.id.header
    const val input_layout_code = R.id.input_layout_code
    const val listDevices = R.id.listDevices
    const val login_button = R.id.login_button
    const val login_edit_text = R.id.login_edit_text
    const val message = R.id.message
    const val pairing_code_edit_text = R.id.pairing_code_edit_text
    const val password_edit_text = R.id.password_edit_text
    const val password_input_layout = R.id.password_input_layout
    const val phone_number = R.id.phone_number
    const val phone_number_edit_text = R.id.phone_number_edit_text
    const val pin = R.id.pin
    const val pointToQR = R.id.pointToQR
    const val preview = R.id.preview
    const val progressBar = R.id.progressBar
    const val progress_bar = R.id.progress_bar
    const val recycler_view = R.id.recycler_view
    const val resend = R.id.resend
    const val searchView = R.id.searchView
    const val send_code_button = R.id.send_code_button
    const val sms_code_container = R.id.sms_code_container
    const val sms_code_edit_text = R.id.sms_code_edit_text
    const val subtitles_container = R.id.subtitles_container
    const val subtitles_label = R.id.subtitles_label
    const val success = R.id.success
    const val textInputLayout = R.id.textInputLayout
    const val time_counter = R.id.time_counter
    const val too_many = R.id.too_many
    /**
     * The id BaseActivity.setupToolbar looks up by default; without it no support action bar is
     * set.
     */
    const val toolbar = R.id.toolbar
    const val toolbarContainer = R.id.toolbarContainer
    const val wrongQR = R.id.wrongQR
}
