package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlin.math.roundToInt

@Composable
private fun Forms() {
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    var countryOpen by remember { mutableStateOf(false) }
    val date = remember { mutableStateOf("") }
    var datePickerOpen by remember { mutableStateOf(false) }
    val newsletter = remember { mutableStateOf(false) }
    val terms = remember { mutableStateOf(false) }
    val plan = remember { mutableStateOf("basic") }
    val seats = remember { mutableFloatStateOf(3f) }
    // The key set of this map drives isError, supportingText and the terms colour; each editor
    // removes its own key, so an error clears as soon as that input changes.
    val errors = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val submitted = remember { mutableStateOf<String?>(null) }
    val datePickerState = rememberDatePickerState()

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Text input with validation
        OutlinedTextField(
            name.value, { name.value = it; errors.value = errors.value - "name" },
            label = { Text("Full name") },
            supportingText = errors.value["name"]?.let { msg -> { Text(msg) } },
            isError = "name" in errors.value,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().tag("form-name")
        )
        OutlinedTextField(
            email.value, { email.value = it; errors.value = errors.value - "email" },
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            supportingText = errors.value["email"]?.let { msg -> { Text(msg) } },
            isError = "email" in errors.value,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().tag("form-email")
        )

        // Dropdown
        Box {
            OutlinedButton({ countryOpen = true }, Modifier.fillMaxWidth().tag("form-country")) {
                // An empty value shows the prompt, and the submit text shows "—" for it.
                Text(country.value.ifEmpty { "Select country" })
            }
            DropdownMenu(countryOpen, { countryOpen = false }, modifier = Modifier.popupIds()) {
                listOf("US", "UA", "DE", "UK").forEach { c ->
                    DropdownMenuItem(text = { Text(c) }, onClick = { country.value = c; countryOpen = false })
                }
            }
        }

        // Date picker
        OutlinedButton({ datePickerOpen = true }, Modifier.fillMaxWidth().tag("form-date")) {
            Text(date.value.ifEmpty { "Pick a date" })
        }

        // Switch
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(
                newsletter.value, { newsletter.value = it },
                modifier = Modifier.tagged("form-newsletter", "Newsletter")
            )
            Spacer(Modifier.size(10.dp)); Text("Send me the newsletter")
        }

        // Checkbox
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                terms.value, {
                    terms.value = it
                    errors.value = errors.value - "terms"
                },
                modifier = Modifier.tagged("form-terms", "Accept terms")
            )
            // The label takes the danger colour while a terms error is present, along with the
            // message below.
            Text("I accept the terms", color = if ("terms" in errors.value) danger else Color.Unspecified)
        }
        errors.value["terms"]?.let { Text(it, Modifier.tag("form-error-terms"), color = danger, fontSize = 12.sp) }

        // Radio
        Text("Plan", fontWeight = FontWeight.SemiBold)
        // Plan values stay lowercase; they feed the row tags such as "form-plan-pro" and the
        // submit text, and are capitalised only for display.
        listOf("basic", "pro", "team").forEach { p ->
            val sel = plan.value == p
            Row(
                Modifier
                    .fillMaxWidth()
                    .optionRow(sel) { plan.value = p }
                    .tag("form-plan-$p"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null because the whole row selects the plan through optionRow, so a
                // tap on the radio itself and on the label act the same.
                RadioButton(sel, null)
                Text(p.replaceFirstChar { it.uppercase() })
            }
        }

        // Slider
        Text("Seats: ${seats.value.roundToInt()}", modifier = Modifier.tag("form-slider-value"))
        // Ten positions over 1..10 means 8 steps between the ends, so the slider only stops on
        // whole numbers and roundToInt just removes float noise.
        Slider(
            value = seats.value,
            onValueChange = { seats.value = it },
            valueRange = 1f..10f,
            steps = 8,
            modifier = Modifier.tag("form-slider")
        )

        // Validate & submit
        Button(
            onClick = {
                val e = mutableMapOf<String, String>()
                if (name.value.isBlank()) e["name"] = "Name is required"
                if (!email.value.contains("@")) e["email"] = "Enter a valid email"
                if (!terms.value) e["terms"] = "You must accept"
                errors.value = e
                submitted.value = if (e.isEmpty())
                    "Submitted: ${name.value}, ${country.value.ifEmpty { "—" }}, ${date.value.ifEmpty { "—" }}, newsletter=${newsletter.value}, plan=${plan.value}, seats=${seats.value.roundToInt()}"
                else null
            },
            modifier = Modifier.fillMaxWidth().height(50.dp).tag("form-submit")
        ) { Text("Submit") }

        submitted.value?.let { Text(it, Modifier.tag("form-result"), color = emerald, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(24.dp))
    }

    if (datePickerOpen) {
        DatePickerDialog(
            onDismissRequest = { datePickerOpen = false },
            modifier = Modifier.popupIds(),
            confirmButton = {
                TextButton(
                    onClick = {
                        val millis = datePickerState.selectedDateMillis
                        if (millis != null) {
                            val cal = Calendar.getInstance().apply { timeInMillis = millis }
                            // Calendar.MONTH is zero-based, hence the +1. Padding gives a fixed
                            // yyyy-MM-dd form, e.g. year 2024, month index 2, day 7 becomes
                            // "2024-03-07".
                            date.value = "${cal.get(Calendar.YEAR)}-${(cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')}-${cal.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0')}"
                        }
                        datePickerOpen = false
                    }
                ) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { datePickerOpen = false }) { Text("Cancel") } }
        ) { DatePicker(datePickerState) }
    }
}
