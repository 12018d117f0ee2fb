package com.mirenia.solon

import org.json.JSONObject

val networkRequestFactory = NetworkRequestFactory;

fun setupAPI(){

    //Compute "API" authorization token
    global.token = "NETWORK_UNREACHABLE"
    // The sentinel stays if the reply lacks a "token" key, as the shared error object does, or
    // holds error text.
    var request = networkRequestFactory.perform(NetworkRequestType.Token)
    if(request.has("token")) {
        var token = request.getString("token")
        if(!token.contains("\"error\": ")) {
            global.token = token
        }
    }


    // On failure isAPISetUp is left unchanged.
    if(global.token == "NETWORK_UNREACHABLE" || global.token.contains("\"error\":")){
        global.userData = JSONObject()
        global.studentId = ""
    }else{
        // Needs global.token already set, because it is sent as the Bearer header.
        request = networkRequestFactory.perform(NetworkRequestType.UserData)
        // A failed request keeps the saved user data, and the API stays not set up.
        if (request.has("error")) return
        global.userData = request

        //Save user data for offline mode
        Util.saveStringToFile(global.filePaths.userData, global.userData.toString())

        //Derive studentClass and studentId from user data
        global.studentClass = Parsing.getStudentClass()
        global.studentId = Parsing.getStudentId()

        //Compute all user specific endpoints
        global.apiEndPoints.marks = global.apiEndPoints.apiBase+"/v1/students/"+global.studentId+"/marks/list"

        //Setup Complete
        global.isAPISetUp = true
    }



}
