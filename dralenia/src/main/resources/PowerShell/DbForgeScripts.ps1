# Functions that the dbForge DevOps Automation CI plug-ins call on the agent.
# Each one reports its result through the exit code: 0 when it succeeded, 1 when it did not.

function CheckPowerShellInstall([string]$ModuleName, [string]$MinimumVersion) {
    $module = Get-Module -ListAvailable -Name $ModuleName |
        Where-Object { $_.Version -ge [version]$MinimumVersion } |
        Select-Object -First 1
    if ($null -eq $module) {
        Write-Output "PowerShell module $ModuleName $MinimumVersion or later is not installed"
        exit 1
    }
    Write-Output "PowerShell module $ModuleName $($module.Version) is installed"
    exit 0
}

function CheckRequiredComponentInstall([string]$InstallerId, [string]$MinimumVersion) {
    $uninstallKeys = @(
        "HKLM:\SOFTWARE\Microsoft\Windows\CurrentVersion\Uninstall\$InstallerId",
        "HKLM:\SOFTWARE\WOW6432Node\Microsoft\Windows\CurrentVersion\Uninstall\$InstallerId"
    )
    foreach ($key in $uninstallKeys) {
        if (Test-Path $key) {
            $version = (Get-ItemProperty -Path $key).DisplayVersion
            if ($version -and ([version]$version -ge [version]$MinimumVersion)) {
                Write-Output "$InstallerId $version is installed"
                exit 0
            }
        }
    }
    Write-Output "$InstallerId $MinimumVersion or later is not installed"
    exit 1
}

function CreateLocalDbInstance([string]$InstanceName) {
    & SqlLocalDB.exe create $InstanceName -s
    exit $LASTEXITCODE
}

function DeleteLocalDbInstance([string]$InstanceName) {
    & SqlLocalDB.exe stop $InstanceName -k
    & SqlLocalDB.exe delete $InstanceName
    exit $LASTEXITCODE
}
