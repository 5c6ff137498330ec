/*
 * Resolves dotted text keys to display strings through one static map, which is seeded from
 * Android string resources, replaced by server copy, and saved in two SharedPreferences files. The
 * public constants are the keys that callers pass in. get, exists and getQuantityString all read
 * through the synchronized getString, which loads the map on first use and lets preview settings
 * show raw keys or override single values. updateTexts requests a fresh map into a new HashMap
 * pre-seeded with defaults, and swaps it in only when neither the parser nor the HTTP status
 * reports an error; storeDictionary then writes it out. loadDictionary reads that saved copy back
 * on a later start, depending on whether a version was saved.
 */
package com.hm.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.CopyrightUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

/**
 * A system for holding reference texts.
 */
public class Texts {

//    My HM
    public static final String my_hm_log_in = "my.hm.log.in";
    /**
     * Each constant's value, not its Java name, is what gets matched against the dictionary.
     * my_hm_log_in above and login_button_login_title further down hold the same value,
     * "my.hm.log.in", so they resolve to the same text, and one server entry or preview override
     * changes both.
     */
    public static final String my_hm_log_out = "my.hm.log.out";
    public static final String mailify_username_enter_email_label = "mailify.username.enter.email.label";
    public static final String mailify_username_password_label = "mailify.username.password.label";

    /**
     * This key starts with "myhm." while its neighbours start with "my.hm." or "my.". Lookups are
     * exact HashMap matches, so the two prefixes never share entries.
     */
    public static final String myhm_account_lost_clubcard_contact = "myhm.account.lost.clubcard.contact";

    public static final String my_balance_current_balance = "my.balance.current.balance";
    public static final String my_balance_monthly_payment = "my.balance.monthly.payment";
    public static final String my_balance_current_credit = "my.balance.current.credit";

    public static final String my_hm_club_item_card_club_card_title = "my.hm.club.item.card.club.card.title";
    public static final String my_hm_club_item_card_validity_period = "my.hm.club.item.card.validity.period";
    public static final String my_hm_club_item_card_order_text = "my.hm.club.item.card.order.text";

    public static final String my_hm_club_item_bonus_current_bonus_status_title = "my.hm.club.item.bonus.current.bonus.status.title";
    public static final String my_hm_club_item_bonus_regular_bonus = "my.hm.club.item.bonus.regular.bonus";
    public static final String my_hm_club_item_bonus_gold_bonus = "my.hm.club.item.bonus.gold.bonus";

    public static final String my_hm_club_details_bonus_total = "my.hm.club.details.bonus.total";
    public static final String my_hm_club_details_bonus_next_check = "my.hm.club.details.bonus.next.check";
    public static final String my_hm_club_details_bonus_next_gold_check = "my.hm.club.details.bonus.next.gold.check";

    public static final String my_hm_club_item_purchases_summary = "my.hm.club.item.purchases.summary";

    public static final String my_pending_orders_off = "my.pending.orders.off";
    public static final String my_pending_orders_estimated_tax_explanation = "my.pending.orders.estimated.tax.explanation";
    public static final String my_pending_orders_estimated_tax_not_applicable_value = "my.pending.orders.estimated.tax.not.applicable.value";
    public static final String my_pending_orders_estimated_tax_not_applicable_explanation = "my.pending.orders.estimated.tax.not.applicable.explanation";
    public static final String my_pending_orders_edit_confirm_delete = "my.pending.orders.edit.confirm.delete";
    public static final String my_pending_orders_edit_saved = "my.pending.orders.edit.saved";
    public static final String my_pending_orders_edit_updating = "my.pending.orders.edit.updating";
    public static final String my_pending_orders_edit_confirm_quantity_change = "my.pending.orders.edit.confirm.quantity.change";
    public static final String my_pending_orders_edit_delivery_date = "my.pending.orders.edit.delivery.date";
    public static final String my_pending_orders_edit_delivery_information = "my.pending.orders.edit.delivery.information";
    public static final String my_pending_orders_details_edit_payment_method = "my.pending.orders.details.edit.payment.method";
    public static final String my_pending_orders_details_edit_shipping_method = "my.pending.orders.details.edit.shipping.method";
    public static final String my_pending_orders_details_date_title = "my.pending.orders.details.date.title";
    public static final String my_shopping_details_shipment_cost_title = "my.shopping.details.shipment.cost.title";

    public static final String my_profile_title_title = "my.profile.title.title";
    public static final String my_profile_home_address_title = "my.profile.home.address.title";
    public static final String my_profile_city_title = "my.profile.city.title";
    public static final String my_profile_street_title = "my.profile.street.title";
    public static final String my_profile_postal_code_title = "my.profile.postal.code.title";
    public static final String my_profile_address_2 = "my.profile.address.2";
    public static final String my_profile_region_title = "my.profile.region.title";
    public static final String my_profile_country_title = "my.profile.country.title";
    public static final String my_profile_care_of_title = "my.profile.care.of.title";
    public static final String my_profile_alternative_shipping_address_title = "my.profile.alternative.shipping.address.title";
    public static final String my_profile_club_number_title = "my.profile.club.number.title";
    public static final String my_profile_my_details_title = "my.profile.my.details.title";
    public static final String my_profile_first_name_title = "my.profile.first.name.title";
    public static final String my_profile_last_name_title = "my.profile.last.name.title";
    public static final String my_profile_personal_id_title = "my.profile.personal.id.title";
    public static final String my_profile_birth_year_title = "my.profile.birth.year.title";
    public static final String my_profile_gender_title = "my.profile.gender.title";
    public static final String my_profile_gender_value_male = "my.profile.gender.value.male";
    public static final String my_profile_gender_value_female = "my.profile.gender.value.female";
    public static final String my_profile_username_title = "my.profile.username.title";
    public static final String my_profile_more_details_title = "my.profile.more.details.title";
    public static final String my_profile_email_title = "my.profile.email.title";
    public static final String my_profile_mobile_title = "my.profile.mobile.title";
    public static final String my_profile_phone_number_title = "my.profile.phone.number.title";
    public static final String my_profile_work_phone_number_title = "my.profile.work.phone.number.title";
    public static final String my_profile_children_title = "my.profile.children.title";
    public static final String my_profile_child_birth_year_title = "my.profile.child.birth.year.title";

    public static final String my_shopping_delivery_date_title = "my.shopping.delivery.date.title";
    public static final String my_shopping_delivery_status_title = "my.shopping.delivery.status.title";
    public static final String my_shopping_details_page_title = "my.shopping.details.page.title";
    public static final String my_shopping_details_return_fee_title = "my.shopping.details.return.fee.title";
    public static final String my_shopping_total_cost = "my.shopping.total.cost";

    /**
     * The value begins with "myhm.pending" rather than the "my.pending" its constant name
     * suggests. Only the value is looked up, so the server entry must use that spelling.
     */
    public static final String my_pending_orders_protected_notification_number = "myhm.pending.protected.notification.number";
    public static final String my_pending_delivery_quantity = "my.pending.delivery.quantity";
    public static final String my_pending_delivery_total = "my.pending.delivery.total";
    public static final String my_pending_delivery_date = "my.pending.delivery.date";

    /**
     * All three apply_for_installments constants map onto keys from other namespaces ("mysite."
     * and "myhm.balance."). Renaming a constant is safe, but changing the value moves the lookup
     * to a different entry.
     */
    public static final String apply_for_installments_button_text = "mysite.apply.link";
    public static final String apply_for_installments_text = "mysite.apply.link.text";
    public static final String apply_for_installments_payments_info_text = "myhm.balance.payments.info.text";

    public static final String order_history_deliverytime_label = "orderhistory.deliverytime.label";

    public static final String inbox_message_counter = "inbox.message.counter";
    public static final String inbox_message_removed = "inbox.message.removed";
    public static final String inbox_message_undo_remove = "inbox.message.undo.remove";
    /**
     * The value sits under "myhm.inbox.date" although the constant is grouped with the
     * "inbox.message" keys; lookups only see the value.
     */
    public static final String inbox_message_expires = "myhm.inbox.date.expires.title";
    public static final String inbox_simple_push_link_label = "inbox.simple.push.link.label";

    public static final String enable_notifications_question = "enable.notifications.question";
    public static final String notifications_subscription_feedback = "notifications.subscription.feedback";
    public static final String inbox_empty_list_text_no_subscription = "inbox.empty.list.text.no.subscription";
    public static final String inbox_empty_list_text_subscription_title = "inbox.empty.list.text.subscription.title";
    public static final String inbox_empty_list_text_subscription_body = "inbox.empty.list.text.subscription.body";
    public static final String inbox_empty_list_text_new_subscription_title = "inbox.empty.list.text.new.subscription.title";
    public static final String inbox_empty_list_text_new_subscription_body = "inbox.empty.list.text.new.subscription.body";

    //    Various
    public static final String notification_title = "notification.title";

    /**
     * general.loading, enable, cancel, hm, ok, yes, no, alert and retry are seeded by putDefaults
     * from Android string resources, so they resolve even before server copy has been stored.
     * More, less, delete, confirm, today, yesterday, call and greeting text resolve only from
     * server or saved copy or a preview override; otherwise get returns the key itself.
     */
    public static final String general_loading = "general.loading";
    public static final String general_enable = "general.enable";
    public static final String general_cancel = "general.cancel";

    public static final String general_hm = "general.hm";
    public static final String general_greeting_text = "general.greeting.text";

    public static final String general_ok = "general.ok";
    public static final String general_yes = "general.yes";
    public static final String general_no = "general.no";
    public static final String general_alert = "general.alert";
    public static final String general_more = "general.more";
    public static final String general_less = "general.less";
    public static final String general_retry = "general.retry";
    public static final String general_delete = "general.delete";
    public static final String general_confirm = "general.confirm";
    public static final String general_today = "general.today";
    public static final String general_yesterday = "general.yesterday";
    public static final String general_call = "general.call";
    public static final String generic_close_message = "generic.close";
    public static final String generic_connection_error_message = "generic.connection.error.message";

    //    Errors
    public static final String error_alert_title = "error.alert.title";
    /**
     * general.something.wrong is seeded by putDefaults. Of the error keys, error.force.close,
     * error.no.connection.to.hm, error.no.connection.to.service, error.no.internet, the site
     * closed pair and the four queue sign keys are seeded too. error.no.app,
     * function.not.available.in.market and shop.closed.header are not.
     */
    public static final String general_something_wrong = "general.something.wrong";
    /**
     * The _tealium values are phrases with spaces rather than dotted keys, and putDefaults seeds
     * none of them. If passed to get, they resolve only when the dictionary holds that exact
     * phrase; otherwise the phrase itself comes back.
     */
    public static final String general_something_wrong_tealium = "general something wrong";
    public static final String error_no_internet = "error.no.internet";
    public static final String error_no_internet_tealium = "error no internet";
    public static final String error_no_connection_to_hm = "error.no.connection.to.hm";
    public static final String error_no_connection_to_hm_tealium = "error no connection to hm";
    public static final String error_no_connection_to_service = "error.no.connection.to.service";
    public static final String error_site_closed = "error.site.closed";
    public static final String error_site_closed_title = "error.site.closed.title";
    public static final String error_queue_sign = "error.queue.sign";
    public static final String error_queue_sign_ntx = "error.queue.sign.ntx";
    public static final String error_queue_sign_title = "error.queue.sign.title";
    /**
     * Unlike the space-separated _tealium phrases around it, this value is a dotted key, and
     * putDefaults seeds it from R.string.error_queue_sign_title_tealium.
     */
    public static final String error_queue_sign_title_tealium = "error.queue.sign.title.tealium";
    public static final String error_queue_sign_title_ntx = "error.queue.sign.title.ntx";
    public static final String error_no_app = "error.no.app";
    public static final String error_no_app_tealium = "error no app";
    public static final String error_force_close = "error.force.close";
    public static final String error_force_close_tealium = "error force close";
    public static final String function_not_available_in_market = "function.not.available.in.market";
    public static final String function_not_available_in_market_tealium = "function not available in market";
    public static final String shop_closed_header = "shop.closed.header";

    //NoInternetView
    public static final String no_internet_retry_hint = "no.internet.retry.hint";

    // Vouchers
    public static final String club_voucher_remove_title = "club.voucher.remove.title";
    public static final String club_voucher_remove_message = "club.voucher.remove.message";
    /**
     * The key contains the camel-cased segment "haveActiveAlready". HashMap lookup is
     * case-sensitive, so the server entry must match that casing exactly.
     */
    public static final String club_voucher_already_active = "club.voucher.haveActiveAlready";

    // Club
    public static final String club_join_loginbutton_title = "club.join.loginbutton.title";
    public static final String club_main_card_title = "club.main.card.title";

    // Loyalty club
    public static final String loyalty_club_banner_bullet_point_1 = "mysite.loyaltyclub.join.club.description1";
    /**
     * The four bullet point keys differ only by their trailing digit, and each is a separate
     * dictionary entry. A missing one falls back to its own key string rather than to a neighbour.
     */
    public static final String loyalty_club_banner_bullet_point_2 = "mysite.loyaltyclub.join.club.description2";
    public static final String loyalty_club_banner_bullet_point_3 = "mysite.loyaltyclub.join.club.description3";
    public static final String loyalty_club_banner_bullet_point_4 = "mysite.loyaltyclub.join.club.description4";
    public static final String loyalty_club_banner_fashion_news_signup_bullet_point_1 = "loyaltyclub.promo.benefits.line1";
    public static final String loyalty_club_banner_fashion_news_signup_bullet_point_2 = "loyaltyclub.promo.benefits.line2";
    public static final String loyalty_club_banner_fashion_news_signup_bullet_point_3 = "loyaltyclub.promo.benefits.line3";
    public static final String loyalty_club_banner_fashion_news_signup_bullet_point_4 = "loyaltyclub.promo.benefits.line4";
    public static final String loyalty_club_join_club_fashion_news_signup_heading = "loyaltyclub.promo.benefits.heading";
    public static final String loyalty_club_join_club_fashion_news_signup_subheading = "loyaltyclub.promo.subheading";
    public static final String loyalty_club_join_club_heading = "mysite.loyaltyclub.join.club.heading";
    public static final String loyalty_club_join_club_subheading = "mysite.loyaltyclub.join.club.subheading";
    /**
     * The welcome heading and subheading are read from "hmrest." keys, a prefix used nowhere else
     * in this class.
     */
    public static final String loyalty_club_welcome_to_club_heading = "hmrest.my.hm.club.welcome.heading";
    public static final String loyalty_club_welcome_to_club_subheading = "hmrest.my.hm.club.welcome.subheading";
    public static final String loyalty_main_networkerror = "club.main.networkerror";
    public static final String loyalty_news_empty = "club.main.news.empty";
    public static final String loyalty_offer_confirm_altmessage = "club.voucher.confirm.altmessage";
    public static final String loyalty_offer_confirm_title = "club.voucher.confirm.title";
    public static final String loyalty_offer_confirm_usebutton = "club.voucher.confirm.usebutton.title";
    public static final String loyalty_offers_empty = "club.main.rewards.empty";
    public static final String loyalty_title = "club.title";
    public static final String loyaltyclub_doubleoptin_email_confirm_reminder_tooltip = "loyaltyclub.doubleoptin.email.confirm.reminder.tooltip";
    public static final String loyaltyclub_doubleoptin_email_confirm_required_heading = "loyaltyclub.doubleoptin.email.confirm.required.heading";
    public static final String loyaltyclub_doubleoptin_email_confirm_required_text = "loyaltyclub.doubleoptin.email.confirm.required.text";
    public static final String loyaltyclub_doubleoptin_membership_confirm_required_heading = "loyaltyclub.doubleoptin.membership.confirm.required.heading";
    public static final String loyaltyclub_doubleoptin_membership_confirm_required_text = "loyaltyclub.doubleoptin.membership.confirm.required.text";
    public static final String loyaltyclub_doubleoptin_membership_thankyou_confirm_heading = "loyaltyclub.doubleoptin.membership.thankyou.confirm.heading";
    public static final String loyaltyclub_doubleoptin_membership_thankyou_confirm_text = "loyaltyclub.doubleoptin.membership.thankyou.confirm.text";

    //Transition screen
    public static final String transitionscreen_clubcard = "transitionscreen.clubcard";

    // Favorites
    public static final String favorites_max_amount_reached_text = "favorites.max.amount.reached.text";
    public static final String favorites_max_amount_reached_title = "favorites.max.amount.reached.title";
    public static final String favorites_adding_error_title = "favorites.add.error.header.text";
    public static final String favorites_adding_error_message = "favorites.add.error.message.text";
    public static final String favorites_removing_error_title = "favorites.remove.error.header.text";
    public static final String favorites_removing_error_message = "favorites.remove.error.message.text";

    //    Product list
    public static final String product_listing_quantity = "product.listing.quantity";

    // Departments
    public static final String department_home_label = "navigation.label.department.home";
    public static final String department_kids_label = "navigation.label.department.kids";
    public static final String department_ladies_label = "navigation.label.department.ladies";
    public static final String department_men_label = "navigation.label.department.men";

    //ImageSearch
    public static final String image_search_select_image = "imagesearch.selectimage";
    public static final String image_search_crop_photo = "imagesearch.cropphoto";
    public static final String image_search_button_label = "imagesearch.crop.search";
    public static final String image_search_crop_uploadtext = "imagesearch.crop.uploadtext";
    public static final String image_search_noresult_title = "imagesearch.search.noresult.title";
    public static final String image_search_noresult_message = "imagesearch.search.noresult.message";
    public static final String image_search_uploadfail_title = "imagesearch.uploadfail.title";
    public static final String image_search_uploadfail_button_upload = "imagesearch.uploadfail.button.upload";
    public static final String image_search_uploadfail_button_capturenew = "imagesearch.uploadfail.button.capturenew";
    public static final String image_search_uploadfail_description = "imagesearch.uploadfail.description";

    //ImageSearch tips
    public static final String IMAGESEARCH_TIPS_PAGEONE_TITLE = "imagesearch.tips.page1.title";
    public static final String IMAGESEARCH_TIPS_PAGEONE_DESCRIPTION = "imagesearch.tips.page1.description";
    public static final String IMAGESEARCH_TIPS_PAGETWO_TITLE = "imagesearch.tips.page2.title";
    public static final String IMAGESEARCH_TIPS_PAGETWO_DESCRIPTION = "imagesearch.tips.page2.description";
    public static final String IMAGESEARCH_TIPS_PAGETHREE_TITLE = "imagesearch.tips.page3.title";
    public static final String IMAGESEARCH_TIPS_PAGETHREE_DESCRIPTION = "imagesearch.tips.page3.description";
    public static final String IMAGESEARCH_TIPS_HEADING = "imagesearch.searchtips.title";

    //ImageSearch hmgallery report
    public static final String hmgallery_report_failure = "hmgallery.report.failure";
    public static final String hmgallery_report_photo = "hmgallery.report.photo";
    public static final String hmgallery_report_success = "hmgallery.report.success";
    /**
     * The report conflict message reuses a product page key under "pdp.ugc", so it shares its text
     * with whatever else reads that entry.
     */
    public static final String hmgallery_report_conflict_message = "pdp.ugc.reportphoto.submitted.heading";

    //Badge count
    public static final String BADGE_COUNT_KEY_NAME = "badge.count.key.name";

    // Bag
    public static final String bag_page_title = "bag.page.title";
    public static final String bag_empty_shop_title = "bag.empty.shop.title";
    public static final String bag_empty_message_text = "bag.empty.message.text";
    public static final String bag_merged_list = "bag.merged.list";
    public static final String bag_restored_toast = "bag.restored.toast";
    public static final String bag_checkout_button_text = "bag.checkout.button.text";
    // Bag - Non translatable
    public static final String bag_item_added_view_bag_nt = "bag.item.added.view.bag.nt";
    /**
     * The _nt keys are plain dictionary entries like the others. Lookup gives them no special
     * treatment, and none of them is seeded by putDefaults.
     */
    public static final String bag_item_added_text_nt = "bag.item.added.text.nt";
    public static final String bag_delete_item_question_dialog_text_nt = "bag.delete.item.question.dialog.text.nt";
    public static final String bag_page_title_nt = "bag.page.title.nt";
    public static final String bag_empty_shop_title_nt = "bag.empty.shop.title.nt";
    public static final String bag_empty_message_text_nt = "bag.empty.message.text.nt";
    /**
     * store.front.title.text.nt and store.front.title.text are two independent entries; filling
     * one does not fill the other.
     */
    public static final String store_front_title_text_nt = "store.front.title.text.nt";
    public static final String store_front_title_text = "store.front.title.text";
    public static final String shoppingbag_delivery_information = "shoppingbag.delivery.information";

    //FAQ page
    public static final String help_faq = "help.faq";

    //Gender
    public static final String gender_male = "gender.male";

    //Store locator
    public static final String store_locator_search_hint = "store.locator.searchbar.placeholder";
    public static final String store_locator_landing_page_title_map = "store.locator.landing.page.control.title.map";
    public static final String store_locator_landing_page_title_list = "store.locator.landing.page.control.title.list";
    /**
     * Although grouped under store locator, this value lives in the "error." namespace as
     * "error.location.not.enabled".
     */
    public static final String store_locator_location_not_enabled_error = "error.location.not.enabled";
    public static final String store_locator_location_denied_enable_service = "store.locator.location.denied.button";
    public static final String store_locator_heading = "store.locator.heading";
    public static final String store_locator_filter_all = "store.locator.filter.all";
    /**
     * The key segments "conceptPage" and "countryPage" are camel-cased; exact, case-sensitive
     * matching applies.
     */
    public static final String store_locator_filter_concept_page_nav_title = "store.locator.filter.conceptPage.navigation.title";
    public static final String store_locator_filter_country_page_nav_title = "store.locator.filter.countryPage.navigation.title";
    public static final String store_locator_error_no_stores = "store.locator.error.no.stores";
    public static final String store_locator_error_no_current_position = "store.locator.error.no.current.position";
    public static final String store_locator_details_page_title_information = "store.locator.details.pagecontrol.title.storeinformation";
    public static final String store_locator_map = "storelocator.map";
    public static final String store_locator_stores_will_open_soon_body = "storelocator.stores.will.open.soon.body";

    //Find in store
    public static final String find_in_store_button_disabled_info = "pdp.find.in.store.button.disabled.info";
    public static final String find_in_store_buy_online = "find.in.store.buy.online";
    public static final String find_in_store_castor_article_id = "label.castor.article.nr.abbr";
    public static final String find_in_store_error_no_size = "find.in.store.error.no.size";
    public static final String find_in_store_error_no_stores = "find.in.store.error.no.stores";
    public static final String find_in_store_error_sorry = "find.in.store.error.sorry";
    public static final String find_in_store_estimate_info = "find.in.store.estimate";
    /**
     * find_in_store_header and find_in_store_pdp_button (two lines down) hold the same key,
     * "pdp.find.in.store.button", so both always resolve to the same text.
     */
    public static final String find_in_store_header = "pdp.find.in.store.button";
    public static final String find_in_store_other_sizes = "find.in.store.other.sizes";
    public static final String find_in_store_pdp_button = "pdp.find.in.store.button";
    public static final String find_in_store_results_in_radius = "find.in.store.results.in.radius";
    public static final String find_in_store_searchbar_placeholder = "find.in.store.searchbar.placeholder";
    public static final String find_in_store_sizes_available = "find.in.store.sizes.available";
    public static final String find_in_store_sizes_more = "find.in.store.sizes.more";

    //Catalogue
    public static final String catalogue_order_catalogue_title = "catalogue.order.catalogue.title";
    public static final String catalogue_order_from_find_button_title = "catalogue.order.from.find.button.title";
    public static final String catalogue_order_from_find_button_title_searching = "catalogue.order.from.find.button.title.searching";

    //Filter
    public static final String filter_indicator_title = "filter.indicator.title";
    /**
     * The size show more/less pair is seeded by putDefaults from R.string.filter_size_show_more
     * and R.string.filter_size_show_less, so it resolves before server copy arrives.
     */
    public static final String filter_size_show_more = "label.filter.size.show.more";
    public static final String filter_size_show_less = "label.filter.size.show.less";

    public static final String bag_increase_qty_not_allowed = "bag.increase.qty.not.allowed";
    /**
     * Like the other _tealium constants, this holds a space-separated phrase, not a dotted key.
     */
    public static final String bag_increase_qty_not_allowed_tealium = "bag increase qty not allowed";
    public static final String bag_delete_item_question_dialog_text = "bag.delete.item.question.dialog.text";
    public static final String bag_delete_item_error_no_internet_access = "bag.delete.item.error.no.internet.access";
    public static final String bag_delete_item_error_no_internet_access_tealium = "bag delete item error no internet access";
    public static final String bag_viewer_availability = "bag.viewer.availability";

    //StoreViewer Toast
    public static final String store_viewer_one_size_toast_text = "store.viewer.one.size.toast.text";
    public static final String store_viewer_one_size_toast_text_telium = "store viewer one size";

    //StoreViewer
    public static final String store_viewer_article_color_not_available = "store.viewer.article.color.not.available";
    public static final String store_viewer_article_color_not_available_tealium = "store viewer article color not available";
    public static final String store_viewer_article_size_not_available = "store.viewer.article.size.not.available";
    public static final String store_viewer_availability_coming_soon = "store.viewer.availability.coming.soon";
    public static final String store_viewer_availability_sold_out = "store.viewer.availability.sold.out";
    public static final String store_viewer_details_article_number = "store.viewer.details.article.number";
    public static final String store_viewer_details_certifications_title = "store.viewer.details.certifications.title";
    public static final String store_viewer_details_collaborations_title = "store.viewer.details.collaborations.title";
    public static final String store_viewer_details_designer_title = "store.viewer.details.designer.title";
    /**
     * The value belongs to the "stock.level.state" namespace, not "store.viewer", despite the
     * constant's name.
     */
    public static final String store_viewer_product_low_stock_label = "stock.level.state.low.label";
    public static final String store_viewer_select_size = "store.viewer.select.size";
    public static final String store_viewer_size_info_text_ntx = "store.viewer.size.info.text.ntx";
    public static final String store_viewer_size_no_size = "store.viewer.size.no.size";
    /**
     * putDefaults seeds this key with the literal "-" rather than a resource string. Unless server
     * copy or a saved copy replaces it, an unset size shows as a dash.
     */
    public static final String store_viewer_size_not_set = "store.viewer.size.not.set";
    public static final String store_viewer_style_with_title = "store.viewer.style.with.title";

    public static final String shop_product_details_related_products_no_products = "shop.product.details.related.products.no.products";
    public static final String shop_product_details_related_products_no_products_tealium = "shop product details related products no products";

    //PaymentInfo
    public static final String payment_info_delete_card_confirmation_popup_title = "payment.info.delete.card.confirmation.popup.title";
    public static final String payment_info_delete_card_confirmation_popup_message = "payment.info.delete.card.confirmation.popup.message";

    // Giftcard
    public static final String giftcard_order_info_message = "giftcard.order.infomessage";
    public static final String giftcard_order_label = "giftcard.order.label";
    public static final String giftcard_refund_title = "giftcard.refund.title";
    public static final String giftcard_refund_to_label = "giftcard.refund.to.label";

    // USP
    public static final String usp_message_1 = "usp.message1";
    /**
     * The icon keys are looked up through the same dictionary as the messages, so whatever the
     * server stores under "usp.icon1" to "usp.icon3" comes back as a plain string.
     */
    public static final String usp_icon_1 = "usp.icon1";
    public static final String usp_message_2 = "usp.message2";
    public static final String usp_icon_2 = "usp.icon2";
    public static final String usp_message_3 = "usp.message3";
    public static final String usp_icon_3 = "usp.icon3";

    //Splash screen bottom text
    public static final String splash_screen_bottom_text = "splash.screen.bottom.text";

    //Login screen
    public static final String label_emailusername = "label.emailusername";
    /**
     * The login password label reads the generic "label.password" key, so it shares text with any
     * other screen using that entry.
     */
    public static final String login_label_password = "label.password";
    public static final String login_page_title_known_user = "login.page.title.known.user";
    public static final String login_insecure_password_title = "login.insecure.password.title";

    //Search
    public static final String search_products_hint = "search.hint";
    public static final String search_nohit_heading = "search.nohit.heading";
    public static final String search_result_autocorrect_text = "search.result.autocorrect.text";
    public static final String search_result_did_you_mean_text = "search.result.did.you.mean.text";

    //Marker Background
    public static final String marker_background_premiumaquality = "marker.background.premiumQuality";
    public static final String marker_background_conscious = "marker.background.conscious";
    public static final String marker_background_designer = "marker.background.designer";

    public static final String productdetailpage_label_productname = "productdetailpage.label.productname";

    //Login page
    public static final String login_info_required = "mobile.info.required.fields";
    /**
     * The required-fields constant just above uses the "mobile.info" key rather than a "login."
     * one.
     */
    public static final String login_forgot_details_link_text = "login.forgot.details.link.text";

    // Sort
    public static final String search_result_sort_button_title = "search.result.sort.button.title";
    public static final String search_result_refine_page_title = "search.result.refine.page.title";
    /**
     * This value is "search.refine.back.all", not the "search.result.refine" prefix shared by the
     * lines around it.
     */
    public static final String search_result_refine_up_to_all_title = "search.refine.back.all";
    public static final String search_result_refine_view_all_title = "search.result.refine.view.all.title";


    public static final String search_sort_option_relevance = "search.sort.option.relevance";
    public static final String search_sort_option_newfrom = "search.sort.option.newfrom";
    public static final String search_sort_option_price = "search.sort.option.price";
    public static final String search_sort_option_price_desc = "search.sort.option.price.desc";

    // Mystyle
    public static final String mystyle_all_label = "myStyle.all";
    /**
     * "myStyle" keys are camel-cased in their first segment; lookup is case-sensitive.
     */
    public static final String mystyle_get_the_look = "myStyle.feed.getTheLook";
    public static final String mystyle_welcome_title = "myStyle.feed.welcome.title";
    public static final String mystyle_welcome_message = "myStyle.feed.welcome.message";


    // Login Page
    public static final String login_input_username_title = "login.input.username.title";
    public static final String login_input_password_title = "login.input.password.title";
    /**
     * Same value as my_hm_log_in, so the login button and the log in label always show the same
     * text.
     */
    public static final String login_button_login_title = "my.hm.log.in";
    public static final String login_link_change_user = "login.link.change.user";
    /**
     * The repeat password and save constants borrow the "registration.customer" and "button.save"
     * keys, so their texts come from entries shared with registration and generic save buttons.
     */
    public static final String login_label_repeat_password = "registration.customer.password.retype.label";
    public static final String login_button_mailify_save_title = "button.save";
    public static final String login_migration_needed_title = "login.migration.needed.title";

    // Registration
    public static final String register_new_user_page_title = "register.new.user.page.title";
    public static final String registration_customer_register = "registration.customer.register";

    //Checkout
    public static final String checkout_page_title = "checkout.page.title";
    public static final String checkout_purchase_complete = "checkout.purchase.complete";
    public static final String guest_checkout_continue_as_customer = "guest.checkout.continue.as.customer";
    public static final String guest_checkout_guestdetails_heading = "guest.checkout.guestdetails.heading";
    public static final String checkout_customer_register_heading = "checkout.customer.register.heading";
    public static final String mobile_checkout_new_customer_headline = "mobile.checkout.new.customer.headline";

    // Back Confirmation
    public static final String checkout_log_out_message = "checkout.log.out.message";
    public static final String checkout_log_out_title = "checkout.log.out.title";

    //Checkout leave popup
    public static final String checkout_leave_popup_text = "checkout.leave.popup.text";
    public static final String checkout_leave_popup_leave = "checkout.leave.popup.leave";
    public static final String checkout_leave_popup_stay = "checkout.leave.popup.stay";

    // Market selector
    public static final String market_selector_current_market = "market.selector.current.market";
    /**
     * The current market, set market question, suggestions and title text keys are seeded by
     * putDefaults. The three switch alert keys below are not, so before server copy they resolve
     * to their key strings.
     */
    public static final String market_selector_set_market_question = "market.selector.set.market.question";
    public static final String market_selector_suggestions = "market.selector.suggestions";
    public static final String market_selector_switch_alert_button_change_title = "market.selector.switch.alert.change";
    public static final String market_selector_switch_alert_button_stay_title = "market.selector.switch.alert.stay";
    public static final String market_selector_switch_alert_message = "market.selector.switch.alert.message";
    public static final String market_selector_title_text = "market.selector.title.text";

    // Life
    public static final String life_category_all = "life.category.all";
    public static final String life_tag_articles_found = "life.tag.articles.found";
    public static final String life_tag_title = "life.tag.title";
    public static final String life_teaser_button_text = "life.teaser.button.text";
    public static final String life_video_teaser_button_text = "life.video.teaser.button.text";

    // Videos
    public static final String videos_all_title = "videos.list.all.title";
    public static final String videos_item_count_label = "videos.item.count.label";
    public static final String videos_new = "videos.new";
    public static final String videos_title = "videos.title";
    public static final String videos_views_label = "videos.views.label";

    // Scan history
    public static final String scan_history_delete_confirmation_question = "scan.history.delete.confirmation.question";
    public static final String scan_history_no_connection_popup_text = "scan.history.no.connection.popup.text";
    public static final String scan_history_no_connection_popup_title = "scan.history.no.connection.popup.title";
    public static final String scan_history_not_available = "scan.history.notavailable";
    public static final String scan_history_saved_scan = "scan.history.savedscan";
    public static final String scan_product_details_alternative_product = "scan.product.details.alternative.product";

    // Scan tutorial
    public static final String scan_tutorial_page1_text = "scan.tutorial.page1.text";
    public static final String scan_tutorial_page1_title = "scan.tutorial.page1.title";
    public static final String scan_tutorial_page2_text = "scan.tutorial.page2.text";
    public static final String scan_tutorial_page2_title = "scan.tutorial.page2.title";
    public static final String scan_tutorial_page3_text = "scan.tutorial.page3.text";
    public static final String scan_tutorial_page3_title = "scan.tutorial.page3.title";

    // Scanner
    public static final String scanner_error_general_button_text = "scanner.error.general.button.text";
    public static final String scanner_error_general_text = "scanner.error.general.text";
    public static final String scanner_error_general_title = "scanner.error.general.title";
    public static final String scanner_error_no_network_button_text = "scanner.error.no.network.button.text";
    public static final String scanner_error_no_network_text = "scanner.error.no.network.text";
    public static final String scanner_error_no_network_title = "scanner.error.no.network.title";
    public static final String scanner_error_product_not_found_button_text = "scanner.error.product.not.found.button.text";
    public static final String scanner_error_product_not_found_text = "scanner.error.product.not.found.text";
    public static final String scanner_error_product_not_found_title = "scanner.error.product.not.found.title";
    public static final String scanner_hint_text1_alt = "scanner.hint.text1.alt";

    // Settings
    public static final String settings_distance_unit_kilometers = "settings.distance.unit.kilometers";
    /**
     * The two distance unit keys are separate entries; nothing here picks one based on a setting.
     */
    public static final String settings_distance_unit_miles = "settings.distance.unit.miles";

    // Share
    public static final String share_other_chooser_title = "share.other.chooser.title";
    public static final String share_save_error_generic = "share.save.error.generic";


    /**
     * Name of the preferences file that holds the version and market of the last saved copy.
     * loadDictionary reads the texts file only when this one contains a version.
     */
    private final static String DATA_STORAGE = "com.hm.text.Texts.DATA";
    /**
     * Name of the preferences file holding one string entry per dictionary key; storeDictionary
     * clears it before each rewrite.
     */
    private final static String TEXTS_STORAGE = "com.hm.text.Texts.TEXTS";
    /**
     * Presence of this key in the data file is the only signal loadDictionary uses to decide that
     * a saved copy exists.
     */
    private final static String KEY_VERSION = "version";
    /**
     * Written with the locale at save time; loadDictionary does not read it.
     */
    private final static String KEY_MARKET = "market";

    /**
     * Null until the first lookup or a successful updateTexts. getString loads it under the class
     * lock, and updateTexts replaces the whole reference rather than editing entries, so readers
     * see either the old map or the new one.
     */
    private static HashMap<String, String> mDictionary;

    /**
     * True only when getString yields a non-null, non-empty string. In preview show-keys mode this
     * is always true, because getString then returns the key. A missing key is logged as a warning
     * on every call, even though exists only checks.
     */
    public static boolean exists(Context context, String key) {
        return !TextUtils.isEmpty(getString(context, key));
    }

    /**
     * Without extra arguments Java picks this overload over the varargs one, so the stored text is
     * returned as it is and never passed through String.format; a literal "%" in copy survives
     * unchanged here.
     */
    public static String get(Context context, String key) {
        String result = getString(context, key);
        // A missing key comes back as the key itself, so the screen shows something like
        // "general.more" instead of null. An entry stored as an empty string is returned as empty.
        if (result == null) {
            return key;
        }
        return result;
    }

    /**
     * @return a string with the given key, trying to subtitute the parameters
     * using the String.format method in Java. If the key is not found,
     * it is returned instead with the extra parameters specified after it.
     */
    public static String get(Context context, String key, Object... parameters) {
        // One getString call does the lookup; whether it returned null picks between building a
        // debug-style placeholder and formatting the stored pattern.
        String text = getString(context, key);
        if (text == null) {
            // For a missing key the key and its arguments are shown together. For example, key
            // "videos.views.label" with arguments 12 and "k" yields "videos.views.label [12, k]".
            text = key + " [";
            // With no arguments this check skips the join, giving "key []", so the brackets always
            // appear for a missing key.
            if (parameters.length > 0) {
                // The first argument goes in without a leading separator, and each later one gets
                // ", " before it, so there is never a trailing comma.
                text = text + parameters[0];
                for (int i = 1; i < parameters.length; i++) {
                    text = text + ", " + parameters[i];
                }
            }
            text = text + "]";
        } else {
            // The stored text is treated as a format pattern. If a stray '%' in server copy, or fewer
            // arguments than the pattern's placeholders, makes String.format throw, the stored text
            // is returned unformatted.
            try {
                // With a stored pattern "Size %s" and the argument "M" this yields "Size M". Even
                // with an empty argument array, format still processes escapes, so "100%%" becomes
                // "100%".
                text = String.format(text, parameters);
            } catch (IllegalFormatException e) {
                // Keep the stored text as it is.
            }
        }
        return text;
    }

    /**
     * Builds a plural-specific key by appending a suffix taken from an Android plurals resource
     * for the given quantity, then formats that entry with the parameters. The quantity is not
     * added to the parameters, so a pattern that shows the number needs it passed again. Before
     * anything else it sets the JVM default locale to US, which stays in effect for all later
     * default-locale formatting in the process.
     */
    public static String getQuantityString(Context context, String key, int quantity, Object... parameters) {
        // Default to English number formatting.
        Locale.setDefault(Locale.US);

        // Android chooses the plurals branch for the quantity using the resource locale's plural
        // rules. If the branch chosen for 3 yields suffix S, the lookup key is key followed by S,
        // with no separator added.
        String quantityString = key + context.getResources().getQuantityString(R.plurals.plurals_suffix, quantity);
        // This check reads mDictionary directly instead of going through getString, so it has to
        // make sure the map is loaded first.
        if (mDictionary == null) {
            loadDictionary(context);
        }
        // When the suffixed entry is absent, the key with the default suffix from
        // R.string.plurals_suffix_default_value is used instead. The check looks only at the
        // dictionary, so a preview override or show-keys mode does not affect which suffix is
        // picked.
        if (!mDictionary.containsKey(quantityString)) {
            quantityString = key + context.getString(R.string.plurals_suffix_default_value);
        }

        // If even the default-suffixed key is missing, get returns it with the parameters in
        // brackets, for example "key" plus the default suffix followed by " [3]".
        return get(context, quantityString, parameters);
    }

    /**
     * Every read goes through this synchronized method, which takes the class lock, so the lazy
     * load and the lookup cannot interleave with another caller's lazy load.
     */
    private static synchronized String getString(Context context, String key) {
        // On first use the map comes from the saved copy if a version was saved, or otherwise from
        // the built-in defaults only.
        if (mDictionary == null) {
            loadDictionary(context);
        }

        String text;
        // When the preview toggle is on, the key itself is returned for every lookup, overrides
        // are ignored, and no missing-key warning is logged.
        if (PreviewUtils.isShowCopyKeysToggledOn(context)) {
            text = key;
        } else {
            // Looked up first so that a preview override can replace it. A key with no dictionary
            // entry can still resolve through an override.
            text = mDictionary.get(key);
            // An override wins whenever it is non-null, even over an existing server value.
            String textOverride = PreviewUtils.getPropertyOverride(context, key);
            if (textOverride != null) {
                text = textOverride;
            }
        }

        // Logged on every miss, including calls from exists, so repeated lookups of the same
        // missing key produce repeated warnings.
        if (text == null) {
            ServerLogger.getLogger(Texts.class).warn(context, "No copy property found for key " + key);
        }
        return text;
    }

    /**
     * Fills the given map with fallback texts from Android string resources, keyed by the same
     * dotted strings as the constants. Called both for a fresh download, before the parser runs,
     * and when no saved copy exists, so these keys resolve in both cases. Any key written again
     * later into the same HashMap replaces the value put here.
     */
    private static void putDefaults(Context context, HashMap<String, String> dictionary) {
        // The only hard-coded value; every other default comes from a string resource.
        dictionary.put("store.viewer.size.not.set", "-");
        dictionary.put("error.force.close", context.getString(R.string.error_force_close));
        dictionary.put("error.no.connection.to.hm", context.getString(R.string.error_no_connection_to_hm));
        dictionary.put("error.no.connection.to.service", context.getString(R.string.error_no_connection_to_service));
        dictionary.put("error.no.internet", context.getString(R.string.error_no_internet));
        dictionary.put("error.site.closed", context.getString(R.string.error_site_closed));
        dictionary.put("error.site.closed.title", context.getString(R.string.error_site_closed_title));
        dictionary.put("error.queue.sign", context.getString(R.string.error_queue_sign));
        dictionary.put("error.queue.sign.ntx", context.getString(R.string.error_queue_sign_ntx));
        dictionary.put("error.queue.sign.title", context.getString(R.string.error_queue_sign_title));
        dictionary.put("error.queue.sign.title.tealium", context.getString(R.string.error_queue_sign_title_tealium));
        dictionary.put("error.queue.sign.title.ntx", context.getString(R.string.error_queue_sign_title_ntx));
        dictionary.put("market.selector.current.market", context.getString(R.string.market_selector_current_market));
        dictionary.put("market.selector.set.market.question", context.getString(R.string.market_selector_set_market_question));
        dictionary.put("market.selector.suggestions", context.getString(R.string.market_selector_suggestions));
        dictionary.put("market.selector.title.text", context.getString(R.string.market_selector_title_text));
        dictionary.put("splash.screen.bottom.text", context.getString(R.string.splash_screen_bottom_text, CopyrightUtil.getCurrentYear()));
        dictionary.put("general.alert", context.getString(R.string.general_alert));
        dictionary.put("general.cancel", context.getString(R.string.general_cancel));
        dictionary.put("general.enable", context.getString(R.string.general_enable));
        dictionary.put("general.hm", context.getString(R.string.general_hm));
        dictionary.put("general.loading", context.getString(R.string.general_loading));
        dictionary.put("general.no", context.getString(R.string.general_no));
        dictionary.put("general.ok", context.getString(R.string.general_ok));
        dictionary.put("general.retry", context.getString(R.string.general_retry));
        dictionary.put("general.yes", context.getString(R.string.general_yes));
        dictionary.put("general.something.wrong", context.getString(R.string.general_something_wrong));
        dictionary.put("no.internet.retry.hint", context.getString(R.string.no_internet_retry_hint));
        dictionary.put("generic.connection.error.message", context.getString(R.string.generic_connection_error_message));
        dictionary.put("label.filter.size.show.more", context.getString(R.string.filter_size_show_more));
        dictionary.put("label.filter.size.show.less", context.getString(R.string.filter_size_show_less));
        // The resource name differs from the key here: "transitionscreen.clubcard" is filled from
        // R.string.clubcard.
        dictionary.put("transitionscreen.clubcard", context.getString(R.string.clubcard));
    }

    /**
     * Replaces old texts with fresh ones from server.
     *
     * @return the status of the request.
     */
    public static int updateTexts(Context context) {
        // Builds into a fresh map so that a failed or partial response never touches the live
        // dictionary.
        HashMap<String, String> dictionary = new HashMap<>();
        // Defaults go in before parsing, so the saved copy also contains them and loadDictionary
        // does not need to add them again.
        putDefaults(context, dictionary);
        // The parser gets the seeded map; entries it adds sit beside the defaults, and any key it
        // writes again replaces the default value.
        TextParser parser = new TextParser(dictionary);
        // Only the status is kept from the response object; the parsed content arrives through the
        // parser's map, error and version.
        int status = new HmRequest.Builder(context).get().service(WebService.Service.DYNAMIC_PROPERTIES).parser(parser)
                .create().execute().getStatus();
        // A parser error is checked before the HTTP status, so a body-level error takes priority
        // in the log even when the status is OK.
        HMError errorResponse = parser.getError();
        if (errorResponse != null) {
            DebugUtils.log("Got error when getting texts." + errorResponse.getMessage());
        } else if (status != HmRequest.STATUS_OK) {
            // On either failure branch the previous dictionary and saved copy stay as they were,
            // and the status is still returned to the caller.
            DebugUtils.log("Got http error when trying to get texts.");
        } else {
            // Replacing the reference swaps in the whole new map at once; later getString calls
            // see the new texts without reloading.
            mDictionary = dictionary;
            // The version comes from the parser and is written with the texts so that the next
            // cold start loads this copy instead of the defaults.
            storeDictionary(context, parser.getVersion());
        }

        // Returned in every case, so callers must compare it with HmRequest.STATUS_OK themselves;
        // an OK status alone does not mean the texts were applied when the parser reported an
        // error.
        return status;
    }

    /**
     * Store individual keys in shared preferences.
     */
    private static void storeDictionary(Context context, int version) {
        // Locks on the current map instance while iterating it, so the key set is not changed by
        // code that also locks on that map during the write.
        synchronized (mDictionary) {
            // Clearing first removes keys the server no longer sends; without it, stale entries
            // from an older copy would be reloaded next time.
            SharedPreferences textsSP = context.getSharedPreferences(TEXTS_STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = textsSP.edit();
            editor.clear();
            for (Map.Entry<String, String> entry : mDictionary.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
                // Every entry is written to the debug log as it is stored.
                DebugUtils.log("Translation: " + entry.getKey() + " = " + entry.getValue());
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();

            // Only commit the data preference if both data and texts have been stored
            SharedPreferences dataSP = context.getSharedPreferences(DATA_STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor = dataSP.edit();
            // Written after the texts so that the version, which loadDictionary checks for, is
            // only added once the texts have been queued.
            dataEditor.putInt(KEY_VERSION, version);
            // Records which locale the saved copy belongs to, as returned by LocalizationFramework
            // at save time.
            dataEditor.putString(KEY_MARKET, LocalizationFramework.getLocale(context));
            dataEditor.apply();
        }
    }

    /**
     * Loads a stored dictionary, either one saved last time or the built-in defaults.
     */
    private static void loadDictionary(Context context) {
        // Assigned before filling, so mDictionary is already non-null while the saved entries or
        // defaults are being added.
        mDictionary = new HashMap<>();
        SharedPreferences data = context.getSharedPreferences(DATA_STORAGE, Context.MODE_PRIVATE);
        // A version in the data file means a successful update was stored. Without it the map
        // holds only defaults, and keys not among them miss until updateTexts succeeds.
        if (data != null && data.contains(KEY_VERSION)) {
            synchronized (mDictionary) {
                SharedPreferences dataSP = context.getSharedPreferences(TEXTS_STORAGE, Context.MODE_PRIVATE);
                // Every value was written with putString, so all entries are strings and the
                // unchecked cast holds. A texts file emptied by the clear in storeDictionary would
                // give an empty map here.
                Map<String, String> storedTranslations = (Map<String, String>) dataSP.getAll();
                mDictionary.putAll(storedTranslations);
            }
        } else {
            // Reached on a first start or after the data file is gone; only the keys listed in
            // putDefaults resolve until an update arrives.
            putDefaults(context, mDictionary);
        }
    }
}
