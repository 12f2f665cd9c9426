package com.obvaro.motofantasymanager;

public class RiderStats
{
    /**
     * Raw attribute values.
     */
    float pace;
    float concentration;
    float skill;
    float experience;

    /**
     * Every weight defaults to 0.5, so all four attributes count equally.
     */
    float paceWeight = 0.5f;
    float concentrationWeight = 0.5f;
    float skillWeight = 0.5f;
    float experienceWeight = 0.5f;

    public RiderStats(float pace, float concentration, float skill, float experience)
    {
        this.pace = pace;
        this.concentration = concentration;
        this.skill = skill;
        this.experience = experience;
    }
}
