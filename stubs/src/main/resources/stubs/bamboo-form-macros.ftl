[#ftl]
[#-- Stand-in for Bamboo's form macros (ww.*), for the stubs runner: each renders one plain HTML
     field whose value is the template's variable of the same name. --]
[#function current name][#return (.data_model[name])!""][/#function]

[#macro label name labelKey]<label for="${name}">${i18n(labelKey)}</label>[/#macro]

[#macro textfield name labelKey required=false]
<div>[@label name labelKey/] <input type="text" id="${name}" name="${name}" value="${current(name)?string?html}"/></div>
[/#macro]

[#macro password name labelKey showPassword="false"]
<div>[@label name labelKey/] <input type="password" id="${name}" name="${name}"[#if showPassword == "true"] value="${current(name)?string?html}"[/#if]/></div>
[/#macro]

[#macro checkbox name labelKey]
[#assign value = current(name)]
<div><input type="checkbox" id="${name}" name="${name}" value="true"[#if (value?is_boolean && value) || (value?is_string && value == "true")] checked[/#if]/> [@label name labelKey/]</div>
[/#macro]

[#function options list listKey listValue]
[#local result = []]
[#if list?is_hash_ex]
  [#list list as key, text][#local result = result + [[key, text]]][/#list]
[#else]
  [#list list as item][#local result = result + [[item[listKey], item[listValue]]]][/#list]
[/#if]
[#return result]
[/#function]

[#macro select name labelKey list listKey="" listValue="" headerKey="" headerValue=""]
<div>[@label name labelKey/] <select id="${name}" name="${name}">
[#if headerValue?has_content]  <option value="${headerKey?html}"[#if current(name)?string == headerKey] selected[/#if]>${i18n(headerValue)}</option>
[/#if]
[#list options(list, listKey, listValue) as option]  <option value="${option[0]?html}"[#if current(name)?string == option[0]] selected[/#if]>${option[1]?html}</option>
[/#list]</select></div>
[/#macro]

[#macro radio name labelKey list listKey="" listValue=""]
<fieldset><legend>${i18n(labelKey)}</legend>
[#list options(list, listKey, listValue) as option]  <input type="radio" name="${name}" id="${name}_${option[0]?html}" value="${option[0]?html}"[#if current(name)?string == option[0]] checked[/#if]/> <label for="${name}_${option[0]?html}">${option[1]?html}</label>
[/#list]</fieldset>
[/#macro]
