/*
 * Gathers the JVM class names of the module interfaces imported above into String values, grouped
 * by feature area, inside the companion of a source-only annotation. Callers can use these strings
 * to name a module instead of spelling out class names by hand. The annotation can mark a String
 * parameter or type meant to hold one of these values. Each value is read from a class literal, so
 * it always matches the interface's real package and name; the annotation has no arguments and
 * checks nothing itself.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAirbridge
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderX
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class HiveModuleName {
    companion object {
        /**
         * Each value is the JVM class name of the interface, for example
         * "com.galvivo.module.interfaces.GoogleBase". Moving or renaming an interface changes its
         * string here automatically, so any copy of these strings kept elsewhere goes stale.
         */
        val Service_Google_Base: String = GoogleBase::class.java.name

        /**
         * Analytics comes from the root interfaces package and Analytics_Consent_Mode from its
         * analytics subpackage. The first segment of a name gives the feature area, not one exact
         * package.
         */
        val Analytics: String = HiveAnalytics::class.java.name
        val Analytics_Consent_Mode: String = ConsentMode::class.java.name

        /**
         * For sub-entries, the first name segment matches the interface's subpackage, as with
         * AgeRange and agerange. The same pattern holds for the Analytics_Provider_,
         * AuthV4_Provider_, IapV4_Market_, Push_ and Plugin_ groups below. Service_Google_Base is
         * the exception, taken from the root package.
         */
        val AgeRange_Google_AgeSignals: String = GoogleAgeSignals::class.java.name

        // Analytics Provider
        val Analytics_Provider_Adjust: String = ProviderAdjust::class.java.name
        val Analytics_Provider_AppsFlyer: String = ProviderAppsFlyer::class.java.name
        val Analytics_Provider_Firebase: String = ProviderFirebase::class.java.name
        val Analytics_Provider_Singular: String = ProviderSingular::class.java.name
        val Analytics_Provider_Airbridge: String = ProviderAirbridge::class.java.name

        /**
         * Each import is a different fully qualified interface, so every value here is a distinct
         * string and a plain equals check tells them apart. Auth and AuthV4, Social and SocialV4,
         * and the two OneStore markets all point at separate interfaces and never compare equal.
         */
        val Auth: String = HiveAuth::class.java.name

        val AuthV4: String = HiveAuthV4::class.java.name
        val AuthV4_Google_InAppUpdate: String = GoogleInAppUpdate::class.java.name
        val AuthV4_Google_Recaptcha: String = GoogleRecaptcha::class.java.name
        val AuthV4_Device_Management: String = DeviceManagement::class.java.name
        val AuthV4_Real_Name_Verification: String = RealNameVerification::class.java.name

        /**
         * Adding a provider takes one import and one line here. The value comes from a class
         * literal, so the interface must be on the compile classpath; no string can be listed for
         * an interface that is absent.
         */
        val AuthV4_Provider_Apple_SignIn: String = ProviderAppleSignIn::class.java.name
        val AuthV4_Provider_Facebook: String = ProviderFacebook::class.java.name
        val AuthV4_Provider_FacebookCloudGame: String = ProviderFacebookCloudGame::class.java.name
        val AuthV4_Provider_Google_PlayGames: String = ProviderGooglePlayGames::class.java.name
        val AuthV4_Provider_Google_SignIn: String = ProviderGoogleSignIn::class.java.name
        val AuthV4_Provider_Google_Credential_SignIn: String = ProviderGoogleCredentialSignIn::class.java.name
        val AuthV4_Provider_Hive_Membership: String = ProviderHiveMembership::class.java.name
        val AuthV4_Provider_Huawei: String = ProviderHuawei::class.java.name
        val AuthV4_Provider_Line: String = ProviderLine::class.java.name
        val AuthV4_Provider_Oppo: String = ProviderOppo::class.java.name
        val AuthV4_Provider_Qq: String = ProviderQq::class.java.name
        val AuthV4_Provider_Steam: String = ProviderSteam::class.java.name
        val AuthV4_Provider_Telegram: String = ProviderTelegram::class.java.name
        val AuthV4_Provider_Vivo: String = ProviderVivo::class.java.name
        val AuthV4_Provider_Vk: String = ProviderVk::class.java.name
        val AuthV4_Provider_WeChat: String = ProviderWeChat::class.java.name
        val AuthV4_Provider_Weverse: String = ProviderWeverse::class.java.name
        val AuthV4_Provider_X: String = ProviderX::class.java.name
        val AuthV4_Provider_Xiaomi: String = ProviderXiaomi::class.java.name

        val Chat: String = HiveChat::class.java.name
        val DataStore: String = HiveDataStore::class.java.name
        val MatchMaking: String = HiveMatchMaking::class.java.name
        val Hercules: String = HiveHercules::class.java.name

        /**
         * Class.getName separates packages with dots but puts '$' before a nested class. If one of
         * these interfaces were declared inside another type, its string would contain '$' and not
         * the Kotlin source spelling.
         */
        val IapV4: String = HiveIapV4::class.java.name
        val IapV4_Repayment: String = Repayment::class.java.name
        val IapV4_Market_Amazon: String = MarketAmazon::class.java.name
        val IapV4_Market_Facebook_CloudGame: String = MarketFacebookCloudGame::class.java.name
        val IapV4_Market_Google: String = MarketGoogle::class.java.name
        val IapV4_Market_HiveStore: String = MarketHiveStore::class.java.name
        val IapV4_Market_Huawei: String = MarketHuawei::class.java.name
        val IapV4_Market_Lebi: String = MarketLebi::class.java.name
        val IapV4_Market_OneStore: String = MarketOneStore::class.java.name
        val IapV4_Market_OneStoreV4: String = MarketOneStoreV4::class.java.name
        val IapV4_Market_Oppo: String = MarketOppo::class.java.name
        val IapV4_Market_Samsung: String = MarketSamsung::class.java.name
        val IapV4_Market_Vivo: String = MarketVivo::class.java.name
        val IapV4_Market_Xiaomi: String = MarketXiaomi::class.java.name

        val Promotion: String = HivePromotion::class.java.name
        val Promotion_Google_InAppReview: String = GoogleInAppReview::class.java.name

        val Push_Amazon_Adm: String = AmazonAdm::class.java.name
        val Push_FacebookCloudGame_A2u: String = FacebookCloudGameA2u::class.java.name
        val Push_Google_Fcm: String = GoogleFcm::class.java.name

        val UserEngagement: String = HiveUserEngagement::class.java.name
        val Social: String = HiveSocial::class.java.name
        val SocialV4: String = HiveSocialV4::class.java.name

        /**
         * All values, this one included, are assigned together in the companion's initializer the
         * first time any of them is read. That first read loads every interface class imported
         * above, even when only one string is needed.
         */
        val Plugin_C2s: String = C2s::class.java.name
    }
}
