/*
 * Gathers shared helpers: date formatting for single dates and ranges, log tags and guarded
 * logging, reading mail fields from an Intent, serial descriptor builders, RecyclerView scrollbar
 * arithmetic, drawable loading with fallbacks, and a contact search. The search runs
 * searchAndRank, which calls normalizeSearchTerm for each contact, splits the results by level
 * with filterByMatchingLevel, unwraps them with extractDataItems and keeps at most three.
 * formatDateRange and formatDateAuto choose between formatDateShortened and formatDatePlain by
 * comparing years with today's calendar. The instance part writes a map to a Parcel as a count
 * followed by key/value pairs and reads it back in the same order, with -1 marking null. The
 * companion's only mutable field is sDrawableEnabled, which loadCompatDrawable switches off for
 * good.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.MailTo
import android.os.Build
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.R
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.a1_2
import androidx.recyclerview.widget.o0_2
import androidx.recyclerview.widget.z_2
import app.common.IconKind
import app.common.MailIcon
import app.common.emailRegex
import app.common.normalizeText
import app.common.removeDiacritics
import app.log.Logger
import app.speech.model.ContactData
import app.speech.model.ContactDataMatch
import app.speech.model.ContactsData
import app.speech.model.MatchingLevel
import com.google.android.gms.internal.ads.k2_2
import com.google.android.material.datepicker.k0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.parceler.j0_2
import app.util.k_2
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Subclasses supply createMap and the key and value codecs that p and n call, plus the view and
 * list callbacks declared abstract below.
 */
@Suppress("PropertyName")
abstract class AppUtils : j0_2 {

  companion object {
    @Volatile
    @JvmField
    var sDrawableEnabled = true

    /**
     * On API 24 and above the date goes straight through k0_2.c. Below that it takes the MEDIUM
     * pattern from k0_2.g, which must be a SimpleDateFormat or the cast throws. It then edits the
     * pattern only when k0_2.b finds an index inside it, and formats with the edited pattern.
     */
    @Suppress("DEPRECATION")
    fun formatDateShortened(millisUtc: Long, locale: Locale): String {
      if (Build.VERSION.SDK_INT >= 24) {
        return k0_2.c("", locale).format(Date(millisUtc))
      }
      val format = k0_2.g(DateFormat.MEDIUM, locale) as SimpleDateFormat
      var pattern: String = format.toPattern()
      // A result equal to or beyond pattern.length counts as not found, and the MEDIUM pattern is
      // then applied unchanged.
      val fieldIndex = k0_2.b(pattern, "", 1, 0)
      if (fieldIndex < pattern.length) {
        val fieldEnd = k0_2.b(pattern, "", 1, fieldIndex)
        // Cut the located field together with its surrounding separators out of the pattern
        pattern = pattern.replace(
          pattern.substring(
            k0_2.b(pattern, if (fieldEnd < pattern.length) "" else "", -1, fieldIndex) + 1,
            fieldEnd
          ), " "
        ).trim()
      }
      format.applyPattern(pattern)
      return format.format(Date(millisUtc))
    }

    /**
     * Before API 26 Android limits log tags to 23 characters, so the prefixed tag is cut there.
     * For example "TRuntime." (9 chars) plus a 20-char name gives 29 characters and keeps only 14
     * of the name.
     */
    fun buildLogTag(str: String) = if (Build.VERSION.SDK_INT < 26) {
      val concat = "TRuntime.".concat(str)
      if (concat.length > 23) concat.substring(0, 23) else concat
    } else {
      "TRuntime.".concat(str)
    }

    /**
     * When isEmail is set and the text matches emailRegex, only the first piece of the split is
     * passed through the pattern replacement, and the second piece is joined back after "@".
     * Otherwise the whole string is cleaned. searchAndRank uses it on contact emails and names.
     */
    fun normalizeSearchTerm(emailAddress: String, isEmail: Boolean): String {
      var term = emailAddress
      val regex = Pattern.compile("")

      if (isEmail && emailRegex.matches(emailAddress)) {
        val username = emailAddress.split(*charArrayOf())[0]
        val domain = emailAddress.split(*charArrayOf())[1]

        term = regex.matcher(username).replaceAll("") + "@" + domain
      } else {
        term = regex.matcher(term).replaceAll("")
      }

      return term
    }

    /**
     * Has the same API split as formatDateShortened but never edits the pattern, so the full
     * MEDIUM pattern is kept below API 24.
     */
    @Suppress("DEPRECATION")
    fun formatDatePlain(millis: Long, locale: Locale): String {
      return if (Build.VERSION.SDK_INT >= 24) {
        k0_2.c("", locale).format(Date(millis))
      } else k0_2.g(DateFormat.MEDIUM, locale).format(Date(millis))
    }

    fun Continuation<Any?>.unwrapIntercepted(): Continuation<Any?> {
      return (this as? oc.c_2)?.intercepted() ?: this
    }

    /**
     * Only acts on API 31 (S) and above, and only when the configuration has a defined, non-zero
     * weight adjustment and a typeface is given. The weight passes through a.a_2.h with bounds 1
     * and 1000, so 400 plus an adjustment of 300 requests 700. A null return leaves the caller's
     * typeface as it is.
     */
    fun createWeightAdjustedTypeface(config: Configuration, typeface: Typeface?): Typeface? {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
          config.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED &&
          config.fontWeightAdjustment != 0 &&
          typeface != null
      ) {
        val weight = a.a_2.h(typeface.weight + config.fontWeightAdjustment, 1, 1000)
        return Typeface.create(typeface, weight, typeface.isItalic)
      }
      return null
    }

    @Suppress("JavaIoSerializableObjectMustHaveReadResolve")
    fun toSerializableWrapper(data: s7.k_2): s7.k_2 = when (data) {
      is s7.m_2, is s7.l_2 -> data
      is Serializable -> s7.l_2(data)
      else -> s7.m_2().also { it.m = data }
    }

    /**
     * A data URI takes priority over extras. A mailto URI fills to, cc, a value from its headers,
     * subject and body. A data URI that is not mailto gives the same k2_2(31, null, null) fallback
     * as a null intent and never looks at the extras. Without a data URI, the EMAIL, CC and BCC
     * arrays are joined with commas, and a missing array becomes null.
     */
    fun parseMailtoIntent(data: Intent?): k2_2 {
      if (data == null) return k2_2(31, null, null)

      val extras = data.extras

      return if (data.data != null && data.data!!.schemeSpecificPart != null) {
        val dataString = data.dataString!!

        if (MailTo.isMailTo(dataString)) {
          val mailTo = MailTo.parse(dataString)
          k2_2(
            mailTo.to, mailTo.cc, mailTo.headers[""],
            mailTo.subject, mailTo.body
          )
        } else k2_2(31, null, null)
      } else if (extras != null) {
        k2_2(
          extras.getStringArray(Intent.EXTRA_EMAIL)?.let { TextUtils.join(",", it) },
          extras.getStringArray(Intent.EXTRA_CC)?.let { TextUtils.join(",", it) },
          extras.getStringArray(Intent.EXTRA_BCC)?.let { TextUtils.join(",", it) },
          extras.getString(Intent.EXTRA_SUBJECT),
          extras.getString(Intent.EXTRA_TEXT)
        )
      } else k2_2(31, null, null)
    }

    /**
     * Stores the owner as a view tag under the androidx view-tree key for back-pressed dispatcher
     * owners, replacing any earlier tag under that key.
     */
    fun View.setOnBackPressedDispatcherOwner(onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
      setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner)
    }

    // Murmur3 32-bit mixing step
    fun mixHashCode(i: Int) = ((i * -0x3361d2af).rotateLeft(15) * 0x1b873593)

    /**
     * Runs the callback on a fresh qd.a_2, then builds a qd.h_2 with kind qd.k_2.n. The element
     * count is read from the builder's a after the callback, so elements added inside it are
     * counted. A blank name throws IllegalArgumentException before anything is built.
     */
    inline fun buildSerialDescriptor(
      serialName: String, vararg typeParameters: qd.g_2, builderCallback: qd.a_2.() -> Unit
    ): qd.h_2 {
      require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
      val sdBuilder = qd.a_2(serialName)
      sdBuilder.builderCallback()
      return qd.h_2(
        serialName, qd.k_2.n, sdBuilder.a.size,
        typeParameters.toList(), sdBuilder
      )
    }

    /**
     * Builds the same way with a kind chosen by the caller, but passing qd.k_2.n is rejected with
     * IllegalArgumentException.
     */
    @Throws(IllegalArgumentException::class)
    @Suppress("FunctionName")
    fun buildSerialDescriptorWithKind(
      serialName: String, kind: k_2, vararg typeParameters: qd.g_2,
      builderAction: qd.a_2.() -> Unit
    ): qd.h_2 {
      require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
      require(kind != qd.k_2.n) {
        "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead"
      }
      val sdBuilder = qd.a_2(serialName)
      sdBuilder.builderAction()
      return qd.h_2(
        serialName, kind, sdBuilder.a.size,
        typeParameters.toList(), sdBuilder
      )
    }

    /**
     * Throws NullPointerException for null and otherwise returns without effect.
     */
    fun requireNonNullProvision(provided: Any?) {
      if (provided == null) throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    /**
     * Returns 0 when layoutManager.v() or the receiver's b() is 0, or when either edge child is
     * null. Unsmoothed, the extent counts the span of o0_2.H values, so 3 and 7 give 5. Smoothed,
     * it is the pixel distance from the start child's e() edge to the end child's b() edge, capped
     * by orientationHelper.l().
     */
    fun a1_2.computeScrollExtent(
      orientationHelper: z_2, startChild: View?, endChild: View?,
      layoutManager: o0_2, smoothScrollbarEnabled: Boolean
    ): Int = if (layoutManager.v() == 0 || this.b() == 0
        || startChild == null || endChild == null
    ) 0
    else if (!smoothScrollbarEnabled) {
      abs(o0_2.H(startChild) - o0_2.H(endChild)) + 1
    } else {
      val extend = orientationHelper.b(endChild) - orientationHelper.e(startChild)
      min(orientationHelper.l(), extend)
    }

    /**
     * Has the same zero cases. itemsBefore is the lower H value, or with reverseLayout the count
     * after the higher one, floored at 0. With b() = 20 and H values 5 and 9, forward gives 5 and
     * reverse gives 20 - 9 - 1 = 10. Smoothed, that count times the pixels per spanned item (a 400
     * px span over 5 items gives 80) is added to k() minus the start child's e() edge, then
     * rounded.
     */
    fun a1_2.computeScrollOffset(
      orientationHelper: z_2, startChild: View?,
      endChild: View?, layoutManager: o0_2,
      smoothScrollbarEnabled: Boolean, reverseLayout: Boolean
    ): Int {
      return if (layoutManager.v() == 0 || this.b() == 0
          || startChild == null || endChild == null
      ) 0
      else {
        val minPosition = min(
          o0_2.H(startChild),
          o0_2.H(endChild)
        )
        val maxPosition = max(
          o0_2.H(startChild),
          o0_2.H(endChild)
        )
        val itemsBefore =
          if (reverseLayout) max(0, this.b() - maxPosition - 1) else max(0, minPosition)
        if (!smoothScrollbarEnabled) itemsBefore
        else {
          val itemRange =
            (abs(orientationHelper.b(endChild)
                - orientationHelper.e(startChild)).toFloat()
                / (abs(
              o0_2.H(startChild)
                  - o0_2.H(endChild)
            ) + 1))
          Math.round(
            itemsBefore.toFloat() * itemRange + (orientationHelper.k()
                - orientationHelper.e(startChild)).toFloat()
          )
        }
      }
    }

    /**
     * Unsmoothed, the range is b(), which matches the item units of the extent and offset.
     * Smoothed, it is the pixels per spanned item times b(), truncated, so a 400 px span over 5
     * items with b() = 20 gives 1600, keeping all three values in pixels.
     */
    fun a1_2.computeScrollRange(
      orientationHelper: z_2,
      startChild: View?, endChild: View?,
      layoutManager: o0_2,
      smoothScrollbarEnabled: Boolean
    ): Int = if (layoutManager.v() == 0 || this.b() == 0
        || startChild == null || endChild == null
    ) 0
    else if (!smoothScrollbarEnabled) this.b()
    else {
      (((orientationHelper.b(endChild)
          - orientationHelper.e(startChild)).toFloat()
          / (abs(
        o0_2.H(startChild) - o0_2.H(endChild)
      ) + 1))
          * this.b()).toInt()
    }

    /**
     * A toIndex equal to size passes, since it is an exclusive end.
     */
    fun checkSubListRange(toIndex: Int, size: Int) {
      when {
        toIndex > size -> throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
      }
    }

    /**
     * A block that is an oc.a_2 builds its continuation through create. Any other lambda is
     * wrapped in nc.b_2 when the completion's context is EmptyCoroutineContext and in nc.c_2
     * otherwise, with the receiver and completion passed through.
     */
    @Suppress("RedundantNullableReturnType")
    fun createCoroutineUnintercepted(
      receiver: Any?, completion: Continuation<Any?>, block: suspend (Any?) -> Any?
    ): Continuation<Unit> = if (block is oc.a_2) {
      block.create(receiver, completion)
    } else {
      val context = completion.context

      if (context === EmptyCoroutineContext) nc.b_2(receiver, completion, block)
      else nc.c_2(completion, context, block, receiver)
    }

    /**
     * Tag and message must be non-null despite their types, or !! throws. message is a format
     * string with one argument, and it is formatted only when the derived tag is loggable at
     * DEBUG.
     */
    fun logDebug(tag: String?, message: String?, arg: Any?) {
      val s = buildLogTag(tag!!)
      if (Log.isLoggable(s, Log.DEBUG)) {
        Log.d(s, String.format(message!!, arg))
      }
    }

    /**
     * The tag gets the same prefix and pre-API-26 truncation from buildLogTag, while message goes
     * to Log.e as it is, even if null.
     */
    fun logError(tag: String?, message: String?, er: Exception) {
      val s = buildLogTag(tag!!)
      if (Log.isLoggable(s, Log.ERROR)) {
        Log.e(s, message, er)
      }
    }

    /**
     * Returns a new list in input order and leaves data untouched; searchAndRank calls it once per
     * level to form its buckets.
     */
    fun filterByMatchingLevel(
      data: ArrayList<ContactDataMatch>,
      matchingLevel: MatchingLevel
    ): ArrayList<ContactDataMatch> {
      val filteredData = ArrayList<ContactDataMatch>()

      for (item in data) {
        if (item.matchingLevel == matchingLevel) {
          filteredData.add(item)
        }
      }

      return filteredData
    }

    /**
     * Drops the match level and keeps the order; the result is presized to data.size.
     */
    fun extractDataItems(data: List<ContactDataMatch>): ArrayList<ContactData> {
      val dataItems = ArrayList<ContactData>(data.size)

      for (item in data) {
        dataItems.add(item.data)
      }

      return dataItems
    }

    /**
     * With one end missing, the other is formatted alone by formatDateAuto and the missing slot
     * stays null. With both present: if both are in today's year, both are shortened; if they
     * share some other year, the start is shortened and the end plain; if their years differ, both
     * are plain.
     */
    fun formatDateRange(dateStartUtc: Long?, dateEndUtc: Long?): t0.b_2 {
      return if (dateStartUtc == null && dateEndUtc == null) {
        t0.b_2(null, null)
      } else if (dateStartUtc == null) {
        t0.b_2(null, formatDateAuto(dateEndUtc!!))
      } else if (dateEndUtc == null) {
        t0.b_2(formatDateAuto(dateStartUtc), null)
      } else {
        val todayCal: Calendar = k0_2.h()
        val startCal: Calendar = k0_2.i(null)
        startCal.timeInMillis = dateStartUtc
        val endCal: Calendar = k0_2.i(null)
        endCal.timeInMillis = dateEndUtc
        if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
          if (startCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            t0.b_2(
              formatDateShortened(dateStartUtc, Locale.getDefault()),
              formatDateShortened(dateEndUtc, Locale.getDefault())
            )
          } else {
            t0.b_2(
              formatDateShortened(dateStartUtc, Locale.getDefault()),
              formatDatePlain(dateEndUtc, Locale.getDefault())
            )
          }
        } else {
          t0.b_2(
            formatDatePlain(dateStartUtc, Locale.getDefault()),
            formatDatePlain(dateEndUtc, Locale.getDefault())
          )
        }
      }
    }

    /**
     * Uses formatDateShortened when the year of the instant equals todayCal's year and
     * formatDatePlain otherwise, both with the default locale.
     */
    fun formatDateAuto(dateEndUtc: Long) = run {
      val todayCal: Calendar = k0_2.h()
      val mdyCal: Calendar = k0_2.i(null)
      mdyCal.timeInMillis = dateEndUtc
      if (todayCal.get(Calendar.YEAR) == mdyCal.get(Calendar.YEAR)) {
        formatDateShortened(dateEndUtc, Locale.getDefault())
      } else {
        formatDatePlain(dateEndUtc, Locale.getDefault())
      }
    }

    /**
     * While sDrawableEnabled is true, it first tries b_2.j with the host context, or an n.d_2 of
     * it carrying the theme. NoClassDefFoundError turns that path off for all later calls.
     * IllegalStateException is rethrown when module and host share a package name and otherwise
     * falls back to i0.j.getDrawable. NotFoundException falls through to k0.i_2.a, and any other
     * throwable propagates.
     */
    fun loadCompatDrawable(
      moduleContext: Context, hostContext: Context,
      resId: Int, theme: Resources.Theme?
    ): Drawable? {
      try {
        if (sDrawableEnabled) {
          return com.google.android.play.core.appupdate.b_2.j(
            if (theme == null) hostContext else n.d_2(hostContext).also {
              it.b = theme
            }, resId
          )
        }
      } catch (thr: Throwable) {
        when (thr) {
          is NoClassDefFoundError -> sDrawableEnabled = false
          is IllegalStateException -> {
            if (moduleContext.packageName == hostContext.packageName) {
              throw thr
            }
            // Otherwise, do a best-effort fallback loading
            return i0.j.getDrawable(hostContext, resId)
          }
          is Resources.NotFoundException -> Unit
          else -> throw thr
        }
      }
      // Reached after a NoClassDefFoundError or NotFoundException, or when sDrawableEnabled was
      // already false; a null theme is replaced by the host's theme.
      val safeTheme = theme ?: hostContext.theme

      return k0.i_2.a(hostContext.resources, resId, safeTheme)
    }

    /**
     * LIST icons use their text cut to 20 characters, so a 25-character title keeps its first 20,
     * while null text keeps the initial value of name. MESSAGE and NEW_MESSAGE map to fixed names.
     */
    fun getIconName(i: MailIcon): String {
      var name: String
      name = ""
      when (i.kind) {
        IconKind.LIST -> {
          val text = i.text
          if (text != null) {
            name = if (text.length > 20) text.substring(0, 20) else text
          }
        }

        IconKind.MESSAGE -> name = "mail"
        IconKind.NEW_MESSAGE -> name = "nowy_mail"
      }

      return name
    }

    /**
     * getDeclaredField finds a field of any visibility declared on type itself, not inherited. A
     * missing field becomes an AssertionError wrapping the NoSuchFieldException.
     */
    fun reflectField(name: String, type: Class<*>): k7.e_2 =
      try {
        k7.e_2(type.getDeclaredField(name))
      } catch (e: NoSuchFieldException) {
        throw AssertionError(e)
      }

    /**
     * Builds several forms of the query: inputRaw2 is cleaned by the pattern and normalized, input
     * also has diacritics removed, and finalSearchTerm is the word list of the normalized,
     * diacritic-free, trimmed term. Each contact takes the level of the first rule that holds, and
     * NO_MATCH entries are dropped before the results are split into buckets.
     */
    fun ContactsData.searchAndRank(searchTerm: String): List<ContactData> {
      val regex = Pattern.compile("")

      val inputRaw1 = regex.matcher(searchTerm).replaceAll("")
      val inputRaw2 = inputRaw1.normalizeText()
      val input = inputRaw2.removeDiacritics()

      // Shadows the parameter: unlike input, it skips the pattern replacement but is trimmed.
      val searchTerm = searchTerm
        .normalizeText()
        .removeDiacritics()
        .trim()

      val finalSearchTerm = searchTerm.split(*charArrayOf())

      // Tests the cleaned, diacritic-free input, not the raw term, so this flag and the email
      // branch follow from that form.
      val isEmail = emailRegex.matches(input)

      Logger.log("input: $inputRaw2, isEmail: $isEmail")

      return items.map {
        val normalizedEmail = it.email.normalizeText()
        val emailAddress = normalizedEmail.removeDiacritics()

        val normalizedName = it.name.normalizeText()
        val name = normalizedName.removeDiacritics()

        val searchTermWordsApproach = name
          .trim()
          .split(*charArrayOf())

        val matchingLevel = when {
          isEmail -> when {
            normalizedEmail == inputRaw2 -> MatchingLevel.ACCURATE
            emailAddress == input -> MatchingLevel.RELATED_SOME_WAY
            // Called with isEmail true here, so an address matching emailRegex has only its first
            // split piece cleaned before comparison.
            normalizeSearchTerm(emailAddress, isEmail) == input -> MatchingLevel.RELATED_SOME_WAY
            name == input.replace("podkreslenie", "_") -> MatchingLevel.RELATED_SOME_WAY
            else -> MatchingLevel.NO_MATCH
          }

          normalizedName == inputRaw2 -> MatchingLevel.ACCURATE
          // containsAll ignores word order and extra words in the name, so query words [b, a]
          // match name words [a, b, c], and a repeated query word needs only one occurrence.
          searchTermWordsApproach.containsAll(finalSearchTerm) -> MatchingLevel.WORDS_ACCURATE

          name.contains(
            input
          ) -> MatchingLevel.RELATED_SOME_WAY
          normalizeSearchTerm(name, isEmail)
            .contains(input) -> MatchingLevel.RELATED_SOME_WAY
          name
            .contains(input.replace("podkreslenie", "_")) -> MatchingLevel.RELATED_SOME_WAY

          else -> MatchingLevel.NO_MATCH
        }

        ContactDataMatch(it, matchingLevel)
      }.filterTo(ArrayList()) { dataMatch -> dataMatch.matchingLevel != MatchingLevel.NO_MATCH }.let { tempData ->

        filterByMatchingLevel(tempData, MatchingLevel.ACCURATE).let { tempData1 ->
          val tempData2 = filterByMatchingLevel(tempData, MatchingLevel.WORDS_ACCURATE)
          val tempData3 = filterByMatchingLevel(tempData, MatchingLevel.RELATED_SOME_WAY)

          if (inputRaw2.isEmpty()) return@let emptyList()

          // Buckets are tried strictly in the order ACCURATE, WORDS_ACCURATE, RELATED_SOME_WAY.
          // The WORDS_ACCURATE branch keeps its own entries in item order and appends the related
          // ones sorted by name, while the other branches sort after extraction. take(3) then caps
          // every branch, so five ACCURATE hits return the first three by name.
          if (tempData1.isNotEmpty()) {
            // If matchingLevel.ACCURATE return only matchedLevel.ACCURATE
            extractDataItems(tempData1).sortedBy { it.name }
          } else if (tempData2.isNotEmpty()) {
            // If matchingLevel.WORDS_ACCURATE return only data with matchingLevel.WORDS_ACCURATE and matchingLevel.RELATED_SOME_WAY
            extractDataItems(tempData2 + tempData3.sortedBy { it.data.name })
          } else if (tempData3.isNotEmpty()) {
            // If matchingLevel.RELATED_SOME_WAY return only data with matchingLevel.RELATED_SOME_WAY
            extractDataItems(tempData3).sortedBy { it.name }
          } else if (isEmail) {
            // Return inputted term as email address if first and last name cannot be found
            return@let listOf(
              ContactData(
                input.replace("podkreslenie", "_"), input.replace(
                  "podkreslenie", "_"
                )
              )
            )
          } else {
            // Else nothing found
            emptyList()
          }
        }
      }.take(3) // limit by 3
    }
  }

  /**
   * Reads the layout that n writes: an Int count, then that many pairs through readKey and then
   * readValue. A count of -1 gives null, and a repeated key keeps its last value because put
   * replaces it.
   */
  open fun p(parcel: Parcel?): Any? {
    val read = parcel!!.readInt()
    if (read == -1) return null

    return createMap().apply {
      for (i in 0 until read) {
        this.put(readKey(parcel), readValue(parcel))
      }
    }
  }

  /**
   * A null map is written as -1, so p can tell it apart from an empty map with count 0. Entries
   * follow the map's iteration order, with each key written before its value.
   */
  override fun n(value: Any?, parcel: Parcel?) {
    val map = value as Map<*, *>?
    if (map == null) {
      parcel!!.writeInt(-1)
      return
    }

    parcel!!.writeInt(map.size)

    for (i in map.entries) {
      writeKey(i.key, parcel)
      writeValue(i.value, parcel)
    }
  }

  abstract fun getLayoutDirection(): Int

  abstract fun getItemCount(): Int

  /**
   * p calls this once per non-null map it reads and puts every decoded pair into the result.
   */
  abstract fun createMap(): MutableMap<Any?, Any?>

  abstract fun getMaxItems(): Int

  abstract fun canSwipeView(child: View, dx: Float): Boolean

  abstract fun isViewDismissible(child: View): Boolean

  abstract fun setMarginsCompat(marginLayoutParams: ViewGroup.MarginLayoutParams?, marginStart: Int, marginEnd: Int)

  abstract fun readValue(parcel: Parcel?): Any?

  abstract fun writeValue(value: Any?, parcel: Parcel?)

  /**
   * writeKey/readKey and writeValue/readValue must consume exactly what their partner produces, or
   * p misreads every later entry.
   */
  abstract fun writeKey(key: Any?, parcel: Parcel?)

  abstract fun readKey(parcel: Parcel?): Any?

  abstract fun getFirstVisiblePosition(): Int

  abstract fun getLastVisiblePosition(): Int

  abstract fun isFlingAccepted(xvel: Float, yvel: Float): Boolean

  abstract fun isFlingVelocityAccepted(xvel: Float): Boolean

  abstract fun getSwipeOffset(child: View?): Int

  abstract fun getScrollDirection(parent: CoordinatorLayout?): Int

  abstract fun getScaleForPosition(position: Int): Float

  abstract fun getMarginSpan(layoutParams: ViewGroup.MarginLayoutParams?): Int
}
