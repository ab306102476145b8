package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.collections.listOf
import kotlin.collections.minus
import kotlin.math.roundToInt
import kotlin.text.Regex

// This file shows part of the PracticeKt class: the form's helper readers and writers, the
// error, country, date and terms widgets, and the submit and date picker handlers.
// Members used here that are declared in other parts:
//   private fun setName(state: MutableState<String>, s: String)
//   private fun setEmail(state: MutableState<String>, s: String)
//   private fun setCountry(state: MutableState<String>, s: String)
//   private fun setDate(state: MutableState<String>, s: String)
//   private fun setPlan(state: MutableState<String>, s: String)
//   private fun setSeats(state: MutableFloatState, f: Float)
//   private fun setErrors(state: MutableState<Map<String, String>>, map: Map<String, String>)
//   private fun setSubmitted(state: MutableState<String?>, s: String?)

private fun nameValue(name: MutableState<String>) = name.value

private fun emailValue(email: MutableState<String>) = email.value

private fun countryValue(country: MutableState<String>) = country.value

private fun isCountryExpanded(expanded: MutableState<Boolean>) = expanded.value
private fun setCountryExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

private fun dateValue(date: MutableState<String>) = date.value

private fun isDateOpen(dateOpen: MutableState<Boolean>) = dateOpen.value
private fun setDateOpen(dateOpen: MutableState<Boolean>, value: Boolean) {
    dateOpen.value = value
}

private fun isNewsletterOn(newsletter: MutableState<Boolean>) = newsletter.value
private fun setNewsletterOn(newsletter: MutableState<Boolean>, value: Boolean) {
    newsletter.value = value
}

private fun isTermsAccepted(terms: MutableState<Boolean>) = terms.value
private fun setTermsAccepted(terms: MutableState<Boolean>, value: Boolean) {
    terms.value = value
}

private fun planValue(plan: MutableState<String>) = plan.value

private fun seatsValue(seats: MutableFloatState) = seats.floatValue

private fun errorsValue(errors: MutableState<Map<String, String>>) = errors.value

private fun submittedValue(submitted: MutableState<String?>) = submitted.value

/**
 * The fields are state holders, so a copy of this class reads and writes the same state as the
 * original.
 */
private data class FormState(
    val name: MutableState<String>,
    val email: MutableState<String>,
    val country: MutableState<String>,
    val countryExpanded: MutableState<Boolean>,
    val date: MutableState<String>,
    val dateOpen: MutableState<Boolean>,
    val newsletter: MutableState<Boolean>,
    val terms: MutableState<Boolean>,
    val plan: MutableState<String>,
    val seats: MutableFloatState,
    val errors: MutableState<Map<String, String>>,
    val submitted: MutableState<String?>,
)

private fun FormState.onNameChanged(value: String) {
    setName(name, value)
    /**
     * Only this field's error is dropped while typing; the others stay until the next submit
     * rebuilds them.
     */
    setErrors(errors, errorsValue(errors) - "name")
}

@Composable
private fun FormState.nameError(error: String) {
    Text(error, modifier = Modifier.tag("form-error-name"))
}

private fun FormState.onEmailChanged(value: String) {
    setEmail(email, value)
    setErrors(errors, errorsValue(errors) - "email")
}

@Composable
private fun FormState.emailError(error: String) {
    Text(error, modifier = Modifier.tag("form-error-email"))
}

private fun FormState.openCountryMenu() {
    setCountryExpanded(countryExpanded, true)
}

@Composable
private fun FormState.countryLabel() {
    // A blank country shows the prompt instead; the submit summary uses "no country" for the same
    // case.
    Text(
        if (countryValue(country).isBlank()) "Choose a country"
        else countryValue(country),
    )
}

private fun FormState.closeCountryMenu() {
    setCountryExpanded(countryExpanded, false)
}

@Composable
private fun FormState.countryMenu() {
    listOf("India", "United States", "United Kingdom", "Germany", "Japan").forEach { name ->
        // remember(name) keeps one handler per option so nothing is re-created
        // on each recomposition.
        val pick = remember(name) {
            {
                setCountry(country, name)
                setCountryExpanded(countryExpanded, false)
            }
        }
        DropdownMenuItem(
            text = { Text(name) },
            onClick = pick,
            modifier = Modifier.tag("country-option-${name.slug()}"),
        )
    }
}

private fun FormState.openDatePicker() {
    setDateOpen(dateOpen, true)
}

@Composable
private fun FormState.dateLabel() {
    Text(
        if (dateValue(date).isBlank()) "Pick a start date" else dateValue(date),
    )
}

/**
 * No submit check covers the newsletter, plan or seats, so these handlers leave the errors alone.
 */
private fun FormState.onNewsletterChanged(value: Boolean) {
    setNewsletterOn(newsletter, value)
}

private fun FormState.onTermsChanged(value: Boolean) {
    setTermsAccepted(terms, value)
    // Unticking also clears the message; the next submit adds it back if the box is still clear.
    setErrors(errors, errorsValue(errors) - "terms")
}

private fun FormState.onPlanSelected(value: String) {
    setPlan(plan, value)
}

private fun FormState.onSeatsChanged(value: Float) {
    setSeats(seats, value)
}

private fun FormState.onSubmit() {
    // Errors are rebuilt from nothing on every submit, so a field fixed since the last attempt
    // loses its message here; the linked map keeps the order name, email, terms.
    val fresh = linkedMapOf<String, String>()
    if (nameValue(name).isBlank()) fresh["name"] = "Name is required"
    if (!emailValue(email).matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$"))) {
        fresh["email"] = "Enter a valid email"
    }
    if (!isTermsAccepted(terms)) fresh["terms"] = "Accept the terms"
    setErrors(errors, fresh)

    // Rounds the slider value to the nearest whole seat, halves upward: 2.5 gives 3 and 2.4 gives
    // 2.
    val seats = seatsValue(seats).roundToInt()
    // A failed submit sets null, so an earlier success message never stays on screen beside new
    // errors.
    setSubmitted(
        submitted,
        if (fresh.isEmpty()) {
            "Submitted: ${nameValue(name)} · ${emailValue(email)} · " +
                "${countryValue(country).ifBlank { "no country" }} · " +
                "${dateValue(date).ifBlank { "no date" }} · " +
                "newsletter ${if (isNewsletterOn(newsletter)) "on" else "off"} · " +
                "${planValue(plan)} · $seats seats"
        } else {
            null
        },
    )
}

private fun FormState.dismissDatePicker() {
    setDateOpen(dateOpen, false)
}

@Composable
private fun FormState.DatePickerOkButton(pickerState: DatePickerState) {
    val confirm = remember(pickerState) {
        {
            // With no day selected the stored date stays as it was, but the picker still closes
            // below.
            pickerState.selectedDateMillis?.let { millis ->
                // UTC here keeps the chosen day stable across time zones.
                val fmt = SimpleDateFormat("dd MMM yyyy", Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                setDate(date, fmt.format(Date(millis)))
            }
            setDateOpen(dateOpen, false)
        }
    }
    TextButton(onClick = confirm, modifier = Modifier.tag("date-ok")) { Text("OK") }
}

@Composable
private fun FormState.DatePickerCancelButton() {
    val dismiss = remember { { dismissDatePicker() } }
    TextButton(onClick = dismiss, modifier = Modifier.tag("date-cancel")) {
        Text("Cancel")
    }
}

@Composable
private fun ColumnScope.DatePickerContent(pickerState: DatePickerState) {
    DatePicker(
        state = pickerState,
        modifier = Modifier.tag("date-picker"),
    )
}
