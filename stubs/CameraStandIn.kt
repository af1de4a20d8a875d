// Stand-in for the camera and its barcode/plate reader (a device this machine lacks): it stands where the
// preview would, the text of a scan is typed into it, and the button hands that text to the screen's handler.
package com.ixlevex.access.stubs

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun CameraStandIn(label: String, onScan: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    OutlinedTextField(text, { text = it }, Modifier.testTag("scan"), label = { Text(label) })
    Button(onClick = { onScan(text) }) { Text("Escanear") }
}
