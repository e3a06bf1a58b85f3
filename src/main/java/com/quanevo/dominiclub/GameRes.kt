/*
 * Keeps game resource balances in a nested JSON object keyed first by resource type and then by
 * currency source, and reads, sums and changes them. The companion functions work on any such
 * JSONObject passed in, and the instance methods apply them to the instance's own m_resObj. Adding
 * and subtracting both read the current value, apply the absolute amount and write the result back
 * through the nested type object.
 */
package com.quanevo.dominiclub

import org.json.JSONObject
import kotlin.math.abs

class GameRes {
    enum class ResType(val _field: String) {
        COINS("COINS"), CRYSTALS("CRYSTALS");
    }

    enum class CurrencyType(val _field: String) {
        ADS("ADS"), FREE("FREE"), PAID("PAID");
    }

    enum class TypeBonusServer(val _field: String) {
        registrationBonus("registrationBonus"),
        inviteBonus("inviteBonus");
    }

    /**
     * Mutable and public, so callers can replace the whole object that the instance methods
     * operate on.
     */
    var m_resObj: JSONObject = JSONObject()

    /**
     * Fills every type and currency with 0, giving
     * {"COINS":{"ADS":0,"FREE":0,"PAID":0},"CRYSTALS":{...the same...}}.
     */
    init {
        ResType.values().forEach {
            val obj = JSONObject()
            CurrencyType.values().forEach { currency ->
                obj.put(currency._field, 0)
            }

            m_resObj.put(it._field, obj)
        }
    }

    companion object staticFields {
        @JvmStatic
        fun getResTotalByTypeCPP(resObj: JSONObject, resType: String): Int {
            // The string must match a ResType constant name exactly, e.g. "COINS"; any other
            // string makes valueOf throw IllegalArgumentException.
            return getResTotalByType(resObj, ResType.valueOf(resType))
        }

        fun addResByTypeAndCurrency(
            resObj: JSONObject,
            resType: ResType,
            resCurrency: CurrencyType,
            resValue: Int
        ) {
            // The sign of resValue is dropped, so adding either 5 or -5 to a balance of 10 gives
            // 15.
            setResByTypeAndCurrency(resObj, resType, resCurrency, getResByTypeAndCurrency(resObj, resType, resCurrency) + abs(resValue))
        }

        fun getResByType(resObj: JSONObject, resType: ResType): JSONObject {
            return if (resObj.has(resType._field))
                resObj.getJSONObject(resType._field)
            else
                JSONObject()
        }

        fun getResByTypeAndCurrency(
            resObj: JSONObject,
            resType: ResType,
            resCurrency: CurrencyType
        ): Int {
            val typeRes = getResByType(resObj, resType)
            // A missing type or a missing currency reads as 0 instead of failing.
            if (typeRes.has(resCurrency._field)) {
                return typeRes.getInt(resCurrency._field)
            }

            return 0
        }

        fun getResTotalByType(resObj: JSONObject, resType: ResType): Int {
            var resValue = 0
            // Sums all three currencies as Int; e.g. ADS 3, FREE 5 and PAID 2 give 10.
            CurrencyType.values().forEach {
                resValue += getResByTypeAndCurrency(resObj, resType, it)
            }

            return resValue
        }

        fun setResByType(resObj: JSONObject, resType: ResType, resValue: JSONObject) {
            resObj.put(resType._field, resValue)
        }

        fun setResByTypeAndCurrency(
            resObj: JSONObject,
            resType: ResType,
            resCurrency: CurrencyType,
            resValue: Int
        ) {
            getResByType(resObj, resType).put(resCurrency._field, resValue)
        }

        fun subResByTypeAndCurrency(
            resObj: JSONObject,
            resType: ResType,
            resCurrency: CurrencyType,
            resValue: Int
        ) {
            // No floor is applied: subtracting 15 (or -15) from 10 stores -5.
            setResByTypeAndCurrency(resObj, resType, resCurrency, getResByTypeAndCurrency(resObj, resType, resCurrency) - abs(resValue))
        }
    }

    fun addResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType, resValue: Int) {
        addResByTypeAndCurrency(m_resObj, resType, resCurrency, resValue)
    }

    fun getResByType(resType: ResType): JSONObject {
        return getResByType(m_resObj, resType)
    }

    fun getResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType): Int {
        return getResByTypeAndCurrency(m_resObj, resType, resCurrency)
    }

    fun getResTotalByType(resType: ResType): Int {
        return getResTotalByType(m_resObj, resType)
    }

    fun toJSON(): String {
        return m_resObj.toString()
    }
}
