package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a Sensor WriteValue call: a required Type/Value pair and an optional Type2/Value2 pair.
 * Nothing in this class checks that a value list fits its type or its 1 to 4 octet length. Fields
 * are sent exactly as set.
 */
@ApiModel(description = "Request Object for WriteValue API for the Sensor model")
public class SensorWriteValueRequest extends CSRModelMessage {


    
    /**
     * Starts null. NON_NULL on the getter leaves a null Type out of the JSON even though it is
     * marked required, so the required flag only documents the API.
     */
    private TypeEnum type = null;

    /**
     * Jackson needs this no-argument constructor to build the object before it calls the setters.
     */
    public SensorWriteValueRequest() {
    }

    /**
     * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.
     **/
    public enum TypeEnum {
        /**
         * Jackson writes and reads these by constant name. Renaming any constant changes the JSON
         * text exchanged with the server.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed, };

    /**
     * Starts as an empty list, so an unset Value is sent as [] rather than left out. Only
     * setValue(null) drops the field.
     */
    private List<Integer> value = new ArrayList<Integer>();

    /**
     * A separate enum type with the same constants as TypeEnum. A TypeEnum value cannot be passed
     * to setType2 without mapping it by name.
     */
    private Type2Enum type2 = null;

    /**
     * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.
     **/
    public enum Type2Enum {
        /**
         * Same naming rule as TypeEnum: the constant name is the JSON value.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed, };

    /**
     * Empty by default like value, so Value2 goes out as [] unless set to null, even when Type2 is
     * left null.
     */
    private List<Integer> value2 = new ArrayList<Integer>();

    /**
     * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Value")
    @ApiModelProperty(required = true, value = "Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.")
    public List<Integer> getValue() {
        return value;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this request.
     */
    public void setValue(List<Integer> value) {
        this.value = value;
    }

    /**
     * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Type2")
    @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.")
    public Type2Enum getType2() {
        return type2;
    }

    public void setType2(Type2Enum type2) {
        this.type2 = type2;
    }

    /**
     * Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field is optional, and can be zero octets in length.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Value2")
    @ApiModelProperty(required = false, value = "Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field is optional, and can be zero octets in length.")
    public List<Integer> getValue2() {
        return value2;
    }

    public void setValue2(List<Integer> value2) {
        this.value2 = value2;
    }


    /**
     * Debug text only. Null fields print as "null", and lists use their own toString.
     */
    @Override
    public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorWriteValueRequest {\n");

    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Value: ").append(value).append("\n");
    sb.append("  Type2: ").append(type2).append("\n");
    sb.append("  Value2: ").append(value2).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
