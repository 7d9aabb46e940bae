/*
 * Plain data holder for one personal profile row. AboutMeDao reads every field through the getters
 * when inserting or updating, and fills a fresh instance through the setters for each row returned
 * by getAll. All values are kept as strings, matching the TEXT columns of About_me; only id is
 * numeric.
 */
package com.quatatec.model;

public class AboutMe {

	/**
	 * Stays 0 until getAll sets the row id. update selects its row by this value, so an unsaved
	 * profile with id 0 matches no row.
	 */
	public int id = 0;
	/**
	 * Every string starts empty rather than null because AboutMeDao.insert binds them with
	 * bindString, which rejects null. Objects filled by getAll can still hold null wherever a
	 * column is NULL.
	 */
	public String name = "";
	public String age = "";
	public String height = "";
	public String weight = "";
	public String bloodGroup = "";
	public String dateOfBirth = "";
	public String address = "";
	public String diabetic = "";
	public String medication = "";
	public String allergies = "";
	public String bloodPressure = "";
	public String bleeder = "";
	public String organDonor = "";
	public String emergencyDoctor = "";
	public String insuranceInfo = "";
	public String insuranceId = "";
	public String userImage = "";
	public String status = "";
	
	public AboutMe(){
		
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name){
this.name = name;
}
public String getName(){

return name;
}

public void setHeight(String height){
this.height = height;
}
public String getHeight(){

return height;
}

public void setUserImage(String userImage){
this.userImage = userImage;
}
public String getUserImage(){

return userImage;
}

public void setAge(String age){
this.age = age;
}
public String getAge(){

return age;
}

public void setBloodGroup(String bloodGroup){
this.bloodGroup = bloodGroup;
}
public String getBloodGroup(){

return bloodGroup;
}

public void setWeight(String weight){
this.weight = weight;
}
public String getWeight(){

return weight;
}

public void setDateOfBirth(String dateOfBirth){
this.dateOfBirth = dateOfBirth;
}
public String getDateOfBirth(){

return dateOfBirth;
}

public void setAddress(String address){
this.address = address;
}
public String getAddress(){

return address;
}

public void setMedication(String medication){
this.medication = medication;
}
public String getMedication(){

return medication;
}

public void setDiabetic(String diabetic){
this.diabetic = diabetic;
}
public String getDiabetic(){

return diabetic;
}

public void setAllergies(String allergies){
this.allergies = allergies;
}
public String getAllergies(){

return allergies;
}

public void setBloodPressure(String bloodPressure){
this.bloodPressure = bloodPressure;
}
public String getBloodPressure(){

return bloodPressure;
}

public void setBleeder(String bleeder){
this.organDonor = bleeder;
}
public String getBleeder(){

return organDonor;
}

public void setOrganDonor(String organDonor){
this.bleeder = organDonor;
}
public String getOrganDonor(){

return bleeder;
}

public void setEmergencyDoctor(String emergencyDoctor){
this.emergencyDoctor = emergencyDoctor;
}
public String getEmergencyDoctor(){

return emergencyDoctor;
}

public void setInsuranceInfo(String insuranceInfo){
this.insuranceInfo = insuranceInfo;
}
public String getInsuranceInfo(){

return insuranceInfo;
}

public void setInsuranceId(String insuranceId){
this.insuranceId = insuranceId;
}
public String getInsuranceId(){

return insuranceId;
}

public void setStatus(String status){
this.status = status;
}
public String getStatus(){

return status;
}
}
